/*
 * Decodes the body of a 2019-layout T809 message from a Netty ByteBuf into a BranchVehicleInfo,
 * along with the module object its data type calls for. The constructor first reads the header:
 * plate, colour, data type and length, or only type and length for four IDs. If the declared
 * length is positive, it then dispatches on the data type. Every read advances the buffer's reader
 * index, so the order of reads in each case must match the wire layout exactly. The static
 * setModule runs the same dispatch on a header that a caller has already filled, and getMsgBody
 * hands back the populated object.
 */
package com.zw.eureka809.protocol.v2019.decode.body;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.body.version13.SetLine13;
import com.zw.common.domain.t808.version19.AreaParam;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.CloseExchange;
import com.zw.common.domain.t809.body.module.DownLoadMsgControl;
import com.zw.common.domain.t809.body.module.DownLoadMsgEndInformAck;
import com.zw.common.domain.t809.body.module.DownPlaybackMsgControl;
import com.zw.common.domain.t809.body.module.DrvlineInfoAck;
import com.zw.common.domain.t809.body.module.EnterpriseAddedleReq;
import com.zw.common.domain.t809.body.module.ExchangeVehicleAck;
import com.zw.common.domain.t809.body.module.ExchangeVehicleInfo;
import com.zw.common.domain.t809.body.module.FileListMsgAck;
import com.zw.common.domain.t809.body.module.GpsInfoReq;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.MonitorReq;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.RealVideoMsg;
import com.zw.common.domain.t809.body.module.RealVideoStartUp;
import com.zw.common.domain.t809.body.module.RegisterAck;
import com.zw.common.domain.t809.body.module.ReportDriverInfo;
import com.zw.common.domain.t809.body.module.StartExchange;
import com.zw.common.domain.t809.body.module.TakePhotosReq;
import com.zw.common.domain.t809.body.module.UpTravelReq;
import com.zw.common.domain.t809.body.module.UrgencyMonitorReq;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.VehicleMsgReq;
import com.zw.common.domain.t809.body.module.VideoInfo;
import com.zw.common.domain.t809.body.module.beijing.DownAlarmFileAck;
import com.zw.common.domain.t809.body.module.beijing.DownAlarmFileReq;
import com.zw.common.domain.t809.body.module.beijing.DownDigitalCertificateAck;
import com.zw.common.domain.t809.body.module.beijing.DownTerminalSetsReq;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.MathExtend;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 将byteBuf解码为侧分支车辆信息对象
 */
public class DeBranchVehicleInfo19 implements T809DeCodeBody {
    // 车辆信息 809对象
    private final BranchVehicleInfo vehicleInfo;

    // 构造方法
    public DeBranchVehicleInfo19(ByteBuf in, T809PlatformParam platformParam) {
        vehicleInfo = new BranchVehicleInfo();
        // The start position is saved so that the default branch can rewind and re-read the same
        // bytes as a plate number when the first two bytes are not one of the plate-less IDs.
        int readIndex = in.readerIndex();
        // Reads two bytes as a tentative message ID. If they match 0x9201 or 0x9207–0x9209, the
        // body carries no plate, and these bytes already are the data type.
        int dataType = CoderUtil.getShort(in);
        switch (dataType) {// 数据体 消息ID
            // 以下消息不含车牌号与车牌颜色
            case 0x9201:
            case 0x9207:
            case 0x9208:
            case 0x9209: {
                // For these IDs only the 4-byte data length follows the type, so the plate number
                // and colour are never set on vehicleInfo here.
                vehicleInfo.setDataType(dataType);
                vehicleInfo.setDataLength(CoderUtil.getInt(in));
            }
            break;
            default: {
                // Rewinds the two bytes just consumed, because in this layout they are the start
                // of the 21-byte GBK plate field.
                in.readerIndex(readIndex);
                vehicleInfo.setVehicleNo(CoderUtil.getGBKString(in, 21));// 车牌号
                int color = CoderUtil.getByte(in);// 车辆颜色
                // The raw colour byte is mapped to the platform's own colour code using the
                // protocol type of the connection, so the same byte can map differently per
                // platform.
                vehicleInfo.setVehicleColor(VehicleColorUtil.t809ColorToPlatColor(platformParam.getProtocolType(), color));
                vehicleInfo.setDataType(CoderUtil.getShort(in));// 数据体 消息ID
                vehicleInfo.setDataLength(CoderUtil.getInt(in));// 上级平台发给下级平台的数据总长
            }

        }
        // With a declared length of zero or less, no module is decoded and setData is never called
        // from this constructor.
        if (vehicleInfo.getDataLength() > 0) {// 头部标记包体存在
            this.setModule(in, platformParam);
        }
    }

    /**
     * Wraps a header that already holds a data type and length, without touching any buffer, so
     * the instance-level setModule can write its result into that caller-owned object.
     */
    private DeBranchVehicleInfo19(BranchVehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }

    /** Decodes the data of a body whose header is already in vehicleInfo (shared with the 2011 decoder). */
    public static void setModule(BranchVehicleInfo vehicleInfo, ByteBuf in, T809PlatformParam platformParam) {
        // The temporary wrapper is discarded right away; the decoded module ends up on the
        // vehicleInfo passed in.
        new DeBranchVehicleInfo19(vehicleInfo).setModule(in, platformParam);
    }

    //车辆信息模块
    private void setModule(ByteBuf in, T809PlatformParam platformParam) {
        // Each case reads its fields in fixed wire order and stores one module via setData. Bytes
        // a case does not read stay in the buffer. Any type not listed falls to the default case
        // and consumes nothing.
        switch (vehicleInfo.getDataType()) {
            case 0x9201: {// 注册应答
                // Reads 7 bytes in all: a 2-byte source type, a 4-byte source serial number and a
                // 1-byte result.
                RegisterAck registerAck = new RegisterAck();
                registerAck.setSourceDataType(CoderUtil.getShort(in));
                registerAck.setSourceMsgSn(CoderUtil.getInt(in));
                registerAck.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(registerAck);
            }
            break;
            case 0x9202: {// 实时交换车辆定位信息
                GpsInfoReq gpsInfo = new GpsInfoReq();
                gpsInfo.setGps(T809EnMsgUtils.getVesion2019Gps(in));
                vehicleInfo.setData(gpsInfo);
            }
            break;
            case 0x9203: {// 实时交换车辆定位批量信息
                ReGpsInfo gpsInfo = new ReGpsInfo();
                // The count byte sets exactly how many 2019-layout positions the loop reads next;
                // a count of 0 yields an empty list.
                gpsInfo.setGnssCnt(CoderUtil.getByte(in));
                List<VehicleGps> gpsList = new ArrayList<>();
                int n = gpsInfo.getGnssCnt();
                for (int i = 0; i < n; i++) {
                    gpsList.add(T809EnMsgUtils.getVesion2019Gps(in));
                }
                gpsInfo.setGpsList(gpsList);
                vehicleInfo.setData(gpsInfo);
            }
            break;
            case 0x9204: {// 交换车辆静态信息
                ExchangeVehicleInfo evInfo = new ExchangeVehicleInfo();
                // The whole declared data length is taken as one GBK string and handed to
                // T809EnMsgUtils for parsing. checkLength throws before any read if that length is
                // negative or larger than the readable bytes.
                String str = CoderUtil.getGBKString(in, checkLength(in, vehicleInfo.getDataLength()));
                evInfo.setVehicleStatic(T809EnMsgUtils.getVehicleInfo(str));
                vehicleInfo.setData(evInfo);
            }
            break;
            case 0x9205: {// 开始交换请求
                StartExchange exchange = new StartExchange();
                exchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(exchange);
            }
            break;
            case 0x9206: {// 数据交换关闭通知
                CloseExchange closeExchange = new CloseExchange();
                closeExchange.setReasonCode(CoderUtil.getByte(in));
                vehicleInfo.setData(closeExchange);
            }
            break;
            case 0x9207:
            case 0x9208:
            case 0x9209:
            case 0x9605:
            case 0x9606:
            case 0x9607: {// 交换车辆应答
                // These six IDs share the same 7-byte ack layout as the register answer: source
                // type, source serial number and result.
                ExchangeVehicleAck ack = new ExchangeVehicleAck();
                ack.setSourceDataType(CoderUtil.getShort(in));
                ack.setSourceMsgSn(CoderUtil.getInt(in));
                ack.setResult(CoderUtil.getByte(in));
                vehicleInfo.setData(ack);
            }
            break;
            case 0x920A: {// 上报驾驶员身份信息请求
                ReportDriverInfo reportDriverInfo = new ReportDriverInfo();
                reportDriverInfo.setFlag(CoderUtil.getByte(in));
                vehicleInfo.setData(reportDriverInfo);
            }
            break;
            case 0x920D: {// 线路信息应答
                DrvlineInfoAck drvlineInfoAck = new DrvlineInfoAck();
                drvlineInfoAck.setLineID(CoderUtil.getInt(in));
                drvlineInfoAck.setResult(CoderUtil.getByte(in));
                drvlineInfoAck.setReasonLength(CoderUtil.getShort(in));
                // The reason text is read only when its 2-byte length is positive; otherwise the
                // reason stays unset and no further bytes are consumed.
                if (drvlineInfoAck.getReasonLength() > 0) {
                    drvlineInfoAck.setReason(CoderUtil.getGBKString(in, drvlineInfoAck.getReasonLength()));
                }
                vehicleInfo.setData(drvlineInfoAck);
            }
            break;
            case 0x9210: {// 结果及原因应答
                RegisterAck registerAck = new RegisterAck();
                registerAck.setResult(CoderUtil.getByte(in));
                int reasionLen = CoderUtil.getShort(in);
                // Here the reason string is read with whatever length the 2-byte field gave, with
                // no positive-length branch as in 0x920D.
                registerAck.setReasion(CoderUtil.getGBKString(in, reasionLen));
                vehicleInfo.setData(registerAck);
            }
            break;
            case 0x9211: {// 线路设置
                // Line decoding has its own variable-length layout, so it is delegated to
                // getDeviceLine, whose AreaParam becomes the data.
                vehicleInfo.setData(this.getDeviceLine(in));
            }
            break;
            case 0x9501: {// 监管监听请求
                MonitorReq monitorReq = new MonitorReq();
                // The listen phone number is a fixed 20-byte GBK field, regardless of how long the
                // number really is.
                monitorReq.setMonitorTel(CoderUtil.getGBKString(in, 20));
                vehicleInfo.setData(monitorReq);
            }
            break;
            case 0x9502: {//车辆拍照请求
                TakePhotosReq photosReq = new TakePhotosReq();
                photosReq.setLensId(CoderUtil.getByte(in));
                photosReq.setSize(CoderUtil.getByte(in));
                vehicleInfo.setData(photosReq);
            }
            break;
            case 0x9503: {// 下发车辆报文请求消息
                VehicleMsgReq msgReq = new VehicleMsgReq();
                msgReq.setMsgPriority(CoderUtil.getByte(in));    // 消息优先级
                msgReq.setMsgLength(CoderUtil.getInt(in));       // 消息内容长度
                // 消息内容
                msgReq.setMsgContent(CoderUtil.getGBKString(in, checkLength(in, msgReq.getMsgLength())));
                vehicleInfo.setData(msgReq);
            }
            break;
            case 0x9504: {// 上传行驶记录请求
                UpTravelReq travelReq = new UpTravelReq();
                travelReq.setBeginTime(CoderUtil.getLong(in));  // 开始时间
                travelReq.setEndTime(CoderUtil.getLong(in));      // 结束时间
                travelReq.setCommandType(CoderUtil.getByte(in));        // 命令字
                // The protocol type is not on the wire; it is copied from the connection
                // parameters so later handling knows which protocol produced the request.
                travelReq.setProtocolType(platformParam.getProtocolType());
                vehicleInfo.setData(travelReq);
            }
            break;
            case 0x9505: {// 紧急监控请求
                UrgencyMonitorReq umreq = new UrgencyMonitorReq();
                // The five text fields are fixed widths totalling 10+20+49+22+32 = 133 bytes,
                // followed by 2+2+8 bytes of ports and end time, so the case consumes 145 bytes.
                umreq.setAuthenicationCode(CoderUtil.getASCIIString(in, 10));   // 鉴权码
                umreq.setAccessPointName(CoderUtil.getGBKString(in, 20));       // 接入点名称
                umreq.setUserName(CoderUtil.getGBKString(in, 49));              // 用户名称
                umreq.setPassWord(CoderUtil.getGBKString(in, 22));              // 密码
                umreq.setServerIp(CoderUtil.getGBKString(in, 32));              // IP
                umreq.setTcpPort(CoderUtil.getShort(in));           // TCP端口
                umreq.setUdpPort(CoderUtil.getShort(in));           // UDP端口
                umreq.setEndTime(CoderUtil.getLong(in));                        // 结束时间
                vehicleInfo.setData(umreq);
            }
            break;
            case 0x9602: {// 企业信息请求
                EnterpriseAddedleReq addedleReq = new EnterpriseAddedleReq();
                addedleReq.setEnterpriseLegth(CoderUtil.getInt(in));
                addedleReq.setEnterprise(CoderUtil.getGBKString(in, checkLength(in, addedleReq.getEnterpriseLegth())));
                vehicleInfo.setData(addedleReq);
            }
            break;

            // =================================视频模块=====================================================
            case 0x9801: {//实时音视频传输请求
                RealVideoStartUp realVideoStartUp = new RealVideoStartUp();
                realVideoStartUp.setChannelId(CoderUtil.getByte(in));    // 逻辑通道
                realVideoStartUp.setAvitemType(CoderUtil.getByte(in));   // 数据类型
                realVideoStartUp.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));      // 鉴权码
                // The position block is optional. It is decoded only if any bytes remain readable
                // in the buffer after the 64-byte authorisation code; otherwise gnssData is left
                // unset.
                if (in.readableBytes() > 0) {
                    realVideoStartUp.setGnssData(T809EnMsgUtils.getVesion2019Gps(in));    // 定位信息
                }
                vehicleInfo.setData(realVideoStartUp);
            }
            break;
            case 0x9802: {//实时音视频传输控制
                RealVideoMsg realVideoMsg = new RealVideoMsg();
                realVideoMsg.setChannelId(CoderUtil.getByte(in));  // 逻辑通道
                realVideoMsg.setAvitemType(CoderUtil.getByte(in));   // 音视频类型
                vehicleInfo.setData(realVideoMsg);
            }
            break;

            // ==========================================文件部分=========================================================

            case 0x9901:{//  历史视频列表上传确认
                FileListMsgAck fileListMsgAck = new FileListMsgAck();
                fileListMsgAck.setResult(CoderUtil.getByte(in));
                fileListMsgAck.setItemNumber(CoderUtil.getByte(in));
                vehicleInfo.setData(fileListMsgAck);
            }
            break;

            case 0x9902:{// 上级平台下发历史视频列表查询请求
                VideoInfo realVideoFileListReq = new VideoInfo();
                realVideoFileListReq.setChannelId(CoderUtil.getByte(in));
                // 预读一个字节以区分时间格式
                int time = in.getByte(in.readerIndex());
                if (time > 0) {
                    realVideoFileListReq.setStartTime(CoderUtil.getTime(in));
                    realVideoFileListReq.setEndTime(CoderUtil.getTime(in));
                }else{
                    realVideoFileListReq.setStartTime(CoderUtil.getLong(in));
                    realVideoFileListReq.setEndTime(CoderUtil.getLong(in));
                }
                // After either time format, the remaining fields follow in fixed order: an 8-byte
                // alarm type, three 1-byte fields, then the 64-byte ASCII code.
                realVideoFileListReq.setAlarmType(CoderUtil.getLong(in));
                realVideoFileListReq.setAvitemType(CoderUtil.getByte(in));
                realVideoFileListReq.setStreamType(CoderUtil.getByte(in));
                realVideoFileListReq.setMemType(CoderUtil.getByte(in));
                realVideoFileListReq.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                if (in.readableBytes() > 0) {
                    realVideoFileListReq.setGnssData(T809EnMsgUtils.getVesion2019Gps(in));    // 定位信息
                }
                vehicleInfo.setData(realVideoFileListReq);
            }
            break;

            case 0x9A01:{// 视频回放请求
                VideoInfo playbackReq = new VideoInfo();
                playbackReq.setChannelId(CoderUtil.getByte(in));
                playbackReq.setAvitemType(CoderUtil.getByte(in));
                playbackReq.setStreamType(CoderUtil.getByte(in));
                playbackReq.setMemType(CoderUtil.getByte(in));
                // In playback requests the three 1-byte type fields come before the two 8-byte
                // times, the reverse of the 0x9902 order.
                playbackReq.setStartTime(CoderUtil.getLong(in));
                playbackReq.setEndTime(CoderUtil.getLong(in));
                playbackReq.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                if (in.readableBytes() > 0) {
                    playbackReq.setGnssData(T809EnMsgUtils.getVesion2019Gps(in));    // 定位信息
                }
                vehicleInfo.setData(playbackReq);
            }
            break;

            case 0x9A02: {// 视频回放控制
                DownPlaybackMsgControl playbackMsgControl = new DownPlaybackMsgControl();
                playbackMsgControl.setControlType(CoderUtil.getByte(in));
                playbackMsgControl.setFastTime(CoderUtil.getByte(in));
                playbackMsgControl.setDateTime(CoderUtil.getLong(in));
                vehicleInfo.setData(playbackMsgControl);

            }
            break;

            case 0x9B01:{// 视频下载请求
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setChannelId(CoderUtil.getByte(in));
                videoInfo.setStartTime(CoderUtil.getLong(in));
                videoInfo.setEndTime(CoderUtil.getLong(in));
                videoInfo.setAlarmType(CoderUtil.getLong(in));
                videoInfo.setAvitemType(CoderUtil.getByte(in));
                videoInfo.setStreamType(CoderUtil.getByte(in));
                videoInfo.setMemType(CoderUtil.getByte(in));
                videoInfo.setAuthorizeCode(CoderUtil.getASCIIString(in, 64));
                // Unlike 0x9801, 0x9902 and 0x9A01, the position here is read without first
                // checking for remaining bytes.
                videoInfo.setGnssData(T809EnMsgUtils.getVesion2019Gps(in));    // 定位信息
                vehicleInfo.setData(videoInfo);
            }
            break;

            case 0x9B02:{ // 文件上传完成通知确认
                DownLoadMsgEndInformAck downLoadMsgEndInformAck= new DownLoadMsgEndInformAck();
                downLoadMsgEndInformAck.setResult(CoderUtil.getByte(in));
                downLoadMsgEndInformAck.setSessionId(CoderUtil.getShort(in));
                vehicleInfo.setData(downLoadMsgEndInformAck);
            }
            break;

            case 0x9B03:{// 文件下载指令
                DownLoadMsgControl downLoadMsgControl = new DownLoadMsgControl();
                downLoadMsgControl.setSessionId(CoderUtil.getShort(in));
                downLoadMsgControl.setType(CoderUtil.getByte(in));
                vehicleInfo.setData(downLoadMsgControl);
            }
            break;

            case 0x9F01: {// 报警附件上传指令（上级平台 → 下级平台）
                DownAlarmFileReq  req = new DownAlarmFileReq();
                req.setTypeCode(CoderUtil.getShort(in));
                // The file ID is a 7-byte BCD field. The following 10 bytes are skipped unread so
                // that the reader index ends past the whole body.
                req.setFileId(CoderUtil.getBcdString(in, 7));
                in.skipBytes(10);
                vehicleInfo.setData(req);
            }
            break;

            case 0x9F02: {// 报警附件上传指令应答（上级平台 → 下级平台）
                DownAlarmFileAck  ack = new DownAlarmFileAck();
                ack.setSourceDataType(CoderUtil.getShort(in));
                ack.setSourceMsgSN(CoderUtil.getInt(in));
                ack.setStatus(CoderUtil.getByte(in));
                // After the 7 bytes of source type, serial number and status, 10 more bytes are
                // skipped without being stored.
                in.skipBytes(10);
                vehicleInfo.setData(ack);
            }
            break;

            case 0x9F03: {// 终端参数请求

                DownTerminalSetsReq  terminalSetsReq = new DownTerminalSetsReq();
                // One count byte is followed by that many 4-byte parameter IDs. The list is
                // presized to the count, and a count of 0 yields an empty list.
                int count = CoderUtil.getByte(in);
                List<Integer> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(CoderUtil.getInt(in));
                }
                terminalSetsReq.setParamList(list);
                vehicleInfo.setData(terminalSetsReq);
            }
            break;

            // 北京标准
            case 0x9F05:{
                DownDigitalCertificateAck certAck = new DownDigitalCertificateAck();
                certAck.setSourceDataType(CoderUtil.getShort(in));
                certAck.setSourceMsgSN(CoderUtil.getInt(in));
                certAck.setResult(CoderUtil.getByte(in));
                // A 2-byte certificate length precedes the ASCII certificate text, which is read
                // with exactly that many bytes.
                Integer len = CoderUtil.getShort(in);
                certAck.setCert(CoderUtil.getASCIIString(in,len));
                vehicleInfo.setData(certAck);
            }
            break;


            default: {
                // Unknown data types still get a module object, an empty MainModule, so the data
                // field is set even though no body bytes are read.
                MainModule module = new MainModule();
                vehicleInfo.setData(module);
            }
            break;
        }
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }

    /**
     * Returns length unchanged when it lies between 0 and the readable byte count inclusive. For
     * example, a length of 30 with 20 bytes readable throws IndexOutOfBoundsException carrying
     * both numbers, while 0 passes.
     */
    private static int checkLength(ByteBuf in, int length) {
        if (length < 0 || length > in.readableBytes()) {
            throw new IndexOutOfBoundsException("length " + length + " exceeds readable bytes " + in.readableBytes());
        }
        return length;
    }


    /**
     * Reads a line setting in order: a 4-byte line ID, a 2-byte property, optional BCD times, a
     * 2-byte point count, that many point records, then a length-prefixed name. Each point becomes
     * a JSONObject in one JSONArray.
     */
    public AreaParam getDeviceLine(ByteBuf in) {
        JSONArray jsonArray = new JSONArray();
        AreaParam areaParam = new AreaParam();
        SetLine13 setLine13 = new SetLine13();
        setLine13.setLineID(CoderUtil.getInt(in));
        int property = CoderUtil.getShort(in);
        setLine13.setLineParam(property);
        //线路生效时间
        int isStart = ConverUtil.binaryIntegerWithOne(property,0);
        if(isStart==1){
            setLine13.setStartTime(CoderUtil.getBCDDate(in,6));
            setLine13.setEndTime(CoderUtil.getBCDDate(in,6));
        }
        int count =  CoderUtil.getShort(in);
        setLine13.setSwervePortSum(count);

        for (int i = 0; i <count ; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("linePointId",CoderUtil.getInt(in));
            jsonObject.put("lineId",CoderUtil.getInt(in));
            // Latitude and longitude arrive as 4-byte integers scaled by one million and are
            // divided back to 6 decimals; for example, 30123456 becomes 30.123456.
            long latitude = CoderUtil.getInt(in);
            long longitude = CoderUtil.getInt(in);
            jsonObject.put("latitude", MathExtend.divide(latitude, 1000000.0, 6));
            jsonObject.put("longitude", MathExtend.divide(longitude, 1000000.0, 6));
            jsonObject.put("width",CoderUtil.getByte(in));
            int attribute =  CoderUtil.getByte(in);
            jsonObject.put("attribute",attribute);
            // The attribute byte decides which optional fields follow. The first check adds two
            // 2-byte run-time limits (4 bytes), and the second adds a speed, a 1-byte duration and
            // a night speed (5 bytes). When both hold, they are read in that order.
            int lineAttribute = ConverUtil.binaryIntegerWithOne(attribute,0);
            if(lineAttribute==1){
               jsonObject.put("runTimeMax",CoderUtil.getShort(in));
                jsonObject.put("runTimeMin",CoderUtil.getShort(in));
            }
            int isMaxSpeed = ConverUtil.binaryIntegerWithOne(attribute,1);
            if(isMaxSpeed==1){
                jsonObject.put("maxSpeed",CoderUtil.getShort(in));
                jsonObject.put("overSpeedLastTime",CoderUtil.getByte(in));
                jsonObject.put("nightSpeed",CoderUtil.getShort(in));
            }
            jsonArray.add(jsonObject);
        }
        setLine13.setSwervePortParams(jsonArray);
      // The name length is a 2-byte field read after all point records, so a wrong point count
      // shifts this read too.
      int len =  CoderUtil.getShort(in);
      setLine13.setNameLen(len);
      setLine13.setName( CoderUtil.getGBKString(in,len));
        // The decoded line is wrapped in an AreaParam, because that is the type case 0x9211 stores
        // as the message data.
        areaParam.setLine(setLine13);
        return  areaParam;
    }
}
