/*
 * Decodes a 2011 slave-link vehicle message into a BranchVehicleInfo. The constructor reads the
 * fixed 28-byte prefix: a 21-byte GBK plate, the color byte, a 2-byte data type and a 4-byte
 * length. For a positive length, setModule chooses the sub-body layout by data type and stores the
 * decoded module as the data. Layouts that 2011 shares with 2019 go to
 * DeBranchVehicleInfo19.setModule, and the video requests share setAuthorizeAndGnss and getGnss
 * for their common tail. Every read advances the same buffer, so the field order in each case must
 * match the wire order.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.ExchangeVehicleAck;
import com.zw.common.domain.t809.body.module.GpsInfoReq;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.ReadyWarn2011;
import com.zw.common.domain.t809.body.module.RealVideoStartUp;
import com.zw.common.domain.t809.body.module.SupervisionReq2011;
import com.zw.common.domain.t809.body.module.UpTravelReq;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.VehicleMsgReq2011;
import com.zw.common.domain.t809.body.module.VideoInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;
import com.zw.eureka809.protocol.v2019.decode.body.DeBranchVehicleInfo19;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 从链路车辆类消息 of 2011 (0x9200/0x9400/0x9500/0x9600, and JT/T 1078 0x9800-0x9B00)
 */
public class DeBranchVehicleInfo implements T809DeCodeBody {

    /**
     * A single result object; setModule and setAuthorizeAndGnss fill its data in place.
     */
    private final BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();

    /**
     * The module readers take their own field widths rather than DATA_LENGTH bytes; the length
     * only decides whether any module is read.
     */
    public DeBranchVehicleInfo(ByteBuf in, T809PlatformParam platformParam) {
        // In 2011 every sub-typed body starts with the plate header.
        vehicleInfo.setVehicleNo(CoderUtil.getGBKString(in, 21));// 车牌号
        int color = CoderUtil.getByte(in);// 车辆颜色
        // The wire color is mapped to the platform's own color code, keyed by the platform's
        // protocol type.
        vehicleInfo.setVehicleColor(VehicleColorUtil.t809ColorToPlatColor(platformParam.getProtocolType(), color));
        vehicleInfo.setDataType(CoderUtil.getShort(in));// 子业务类型
        vehicleInfo.setDataLength(CoderUtil.getInt(in));// 后续数据长度
        // Types without a body in 2011 (0x920A, 0x920B, 0x9601) keep data unset.
        if (vehicleInfo.getDataLength() > 0) {
            this.setModule(in, platformParam);
        }
    }

    /**
     * Each branch reads its layout from the current reader index and stores the module in
     * vehicleInfo.
     */
    private void setModule(ByteBuf in, T809PlatformParam platformParam) {
        switch (vehicleInfo.getDataType()) {
            case 0x9202: {// 交换车辆定位信息
                GpsInfoReq gpsInfo = new GpsInfoReq();
                gpsInfo.setGps(T809EnMsgUtils.getVesion2011Gps(in));
                vehicleInfo.setData(gpsInfo);
            }
            break;
            case 0x9203: {// 车辆定位信息交换补发
                ReGpsInfo gpsInfo = new ReGpsInfo();
                // The count byte bounds the loop: a count of 3 reads three 2011 GPS records back
                // to back, and 0 leaves an empty list.
                gpsInfo.setGnssCnt(CoderUtil.getByte(in));
                List<VehicleGps> gpsList = new ArrayList<>();
                for (int i = 0; i < gpsInfo.getGnssCnt(); i++) {
                    gpsList.add(T809EnMsgUtils.getVesion2011Gps(in));
                }
                gpsInfo.setGpsList(gpsList);
                vehicleInfo.setData(gpsInfo);
            }
            break;
            // These three answers share one RESULT-only layout and all decode to
            // ExchangeVehicleAck.
            case 0x9207:// 申请交换指定车辆定位信息应答
            case 0x9208:// 取消交换指定车辆定位信息应答
            case 0x9209: {// 补发车辆定位信息应答
                // 2011 carries only RESULT; the source type and serial number came with 2019.
                ExchangeVehicleAck ack = new ExchangeVehicleAck();
                ack.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(ack);
            }
            break;
            // Fixed layout of 92 bytes: 1 + 2 + 8 + 4 + 8 + 1, then the 16, 20 and 32-byte GBK
            // text fields.
            case 0x9401: {// 报警督办请求
                SupervisionReq2011 supervisionReq = new SupervisionReq2011();
                supervisionReq.setWarnSrc(CoderUtil.getByte(in));
                supervisionReq.setWarnType(CoderUtil.getShort(in));
                supervisionReq.setWarnTime(CoderUtil.getLong(in));
                // SUPERVISION_ID is an unsigned 4-byte value, kept as a long.
                supervisionReq.setSupervisionId(in.readUnsignedInt());
                supervisionReq.setSupervisionEndTime(CoderUtil.getLong(in));
                supervisionReq.setSupervisionLevel(CoderUtil.getByte(in));
                supervisionReq.setSupervisor(CoderUtil.getGBKString(in, 16));
                supervisionReq.setSupervisionTel(CoderUtil.getGBKString(in, 20));
                supervisionReq.setSupervisionEmal(CoderUtil.getGBKString(in, 32));
                vehicleInfo.setData(supervisionReq);
            }
            break;
            case 0x9402:// 下发报警预警
            case 0x9403: {// 实时交换报警信息
                ReadyWarn2011 readyWarn = new ReadyWarn2011();
                readyWarn.setWarnSrc(CoderUtil.getByte(in));
                readyWarn.setWarnType(CoderUtil.getShort(in));
                readyWarn.setWarnTime(CoderUtil.getLong(in));
                readyWarn.setWarnLength(CoderUtil.getInt(in));
                // The content width comes from WARN_LENGTH, read just before, so a length of 10
                // consumes exactly ten bytes of GBK text.
                readyWarn.setWarnContent(CoderUtil.getGBKString(in, readyWarn.getWarnLength()));
                vehicleInfo.setData(readyWarn);
            }
            break;
            case 0x9503: {// 下发车辆报文请求
                VehicleMsgReq2011 msgReq = new VehicleMsgReq2011();
                msgReq.setMsgSequence(in.readUnsignedInt());    // 消息ID序号
                msgReq.setMsgPriority(CoderUtil.getByte(in));    // 消息优先级
                msgReq.setMsgLength(CoderUtil.getInt(in));       // 消息内容长度
                // The same length-then-content order as the warning cases.
                msgReq.setMsgContent(CoderUtil.getGBKString(in, msgReq.getMsgLength()));
                vehicleInfo.setData(msgReq);
            }
            break;
            case 0x9504: {// 上报车辆行驶记录请求: 2011 has only the command type
                UpTravelReq travelReq = new UpTravelReq();
                travelReq.setCommandType(CoderUtil.getByte(in));
                // The command byte is the only 2011 field; the platform's protocol type is
                // attached so that the module carries its version.
                travelReq.setProtocolType(platformParam.getProtocolType());
                vehicleInfo.setData(travelReq);
            }
            break;

            // JT/T 1078 on 2011: the optional GNSS block at the end is the 36-byte 2011 one.
            case 0x9801: {// 实时音视频请求
                RealVideoStartUp realVideoStartUp = new RealVideoStartUp();
                realVideoStartUp.setChannelId(CoderUtil.getByte(in));
                realVideoStartUp.setAvitemType(CoderUtil.getByte(in));
                realVideoStartUp.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                // The GNSS block is optional and is read only when bytes remain.
                realVideoStartUp.setGnssData(getGnss(in));
                vehicleInfo.setData(realVideoStartUp);
            }
            break;
            // The field order here differs from 0x9A01, where the three type bytes come before the
            // times.
            case 0x9902:// 查询音视频资源目录请求
            case 0x9B01: {// 远程录像下载请求: same layout
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setChannelId(CoderUtil.getByte(in));
                videoInfo.setStartTime(CoderUtil.getLong(in));
                videoInfo.setEndTime(CoderUtil.getLong(in));
                // ALARM_TYPE is read as an 8-byte value, like the two times.
                videoInfo.setAlarmType(CoderUtil.getLong(in));
                videoInfo.setAvitemType(CoderUtil.getByte(in));
                videoInfo.setStreamType(CoderUtil.getByte(in));
                videoInfo.setMemType(CoderUtil.getByte(in));
                setAuthorizeAndGnss(videoInfo, in);
            }
            break;
            case 0x9A01: {// 远程录像回放请求
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setChannelId(CoderUtil.getByte(in));
                videoInfo.setAvitemType(CoderUtil.getByte(in));
                videoInfo.setStreamType(CoderUtil.getByte(in));
                videoInfo.setMemType(CoderUtil.getByte(in));
                videoInfo.setStartTime(CoderUtil.getLong(in));
                videoInfo.setEndTime(CoderUtil.getLong(in));
                setAuthorizeAndGnss(videoInfo, in);
            }
            break;
            // Same layout as 2019.
            case 0x9204:// 交换车辆静态信息
            case 0x9205:// 启动车辆定位信息交换请求
            case 0x9206:// 结束车辆定位信息交换请求
            case 0x9501:// 车辆单向监听请求
            case 0x9502:// 车辆拍照请求
            case 0x9505:// 车辆应急接入监管平台请求
            case 0x9802:// 主动请求停止实时音视频传输
            case 0x9901:// 音视频资源目录应答
            case 0x9A02:// 远程录像回放控制
            case 0x9B02:// 远程录像下载完成通知应答
            case 0x9B03:// 远程录像下载控制
                // Decoded by the 2019 routine, on the same vehicleInfo and buffer.
                DeBranchVehicleInfo19.setModule(vehicleInfo, in, platformParam);
                break;
            default:
                // Unknown data types get an empty module and none of their bytes are consumed.
                vehicleInfo.setData(new MainModule());
                break;
        }
    }

    /**
     * Common tail of the recorded-video requests: a 64-byte ASCII authorization code, then the
     * optional GNSS block, then the module is stored.
     */
    private void setAuthorizeAndGnss(VideoInfo videoInfo, ByteBuf in) {
        videoInfo.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
        videoInfo.setGnssData(getGnss(in));
        vehicleInfo.setData(videoInfo);
    }

    private static VehicleGps getGnss(ByteBuf in) {
        // Any readable byte counts as a GNSS block and triggers a full 2011 GPS read; an exhausted
        // buffer gives null.
        return in.readableBytes() > 0 ? T809EnMsgUtils.getVesion2011Gps(in) : null;
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }
}
