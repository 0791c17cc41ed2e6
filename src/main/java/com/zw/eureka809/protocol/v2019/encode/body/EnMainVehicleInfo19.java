/*
 * Encodes the body of a 2019-version T809 main-vehicle message into a Netty buffer. The
 * constructor turns the message body into a MainVehicleInfo. toBody then writes the plate, color,
 * data type and a 4-byte payload length, with the payload produced by setModule. setModule first
 * offers the payload to a regional expansion chosen by the platform's protocol type. Only if that
 * expansion returns false does it use the generic layout for the data type. The module field is
 * shared state: toBody assigns it before calling setModule, and every encoder reads it from there.
 */
package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t808.body.version19.beijing.AlarmParamSafe;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.DownLoadMsgControlAck;
import com.zw.common.domain.t809.body.module.DownLoadMsgEndInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgProgressInform;
import com.zw.common.domain.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.ExchangeVehicleReq;
import com.zw.common.domain.t809.body.module.FacePhotoAuto;
import com.zw.common.domain.t809.body.module.FileList;
import com.zw.common.domain.t809.body.module.FileListMsg;
import com.zw.common.domain.t809.body.module.OnlineNotification;
import com.zw.common.domain.t809.body.module.PlayBackMsgControlAck;
import com.zw.common.domain.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.RealVideoEndAck;
import com.zw.common.domain.t809.body.module.RealVideoFileListReqAck;
import com.zw.common.domain.t809.body.module.RealVideoStartUpAck;
import com.zw.common.domain.t809.body.module.RepairTerminal;
import com.zw.common.domain.t809.body.module.SafetyTerminal;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.UpInfo;
import com.zw.common.domain.t809.body.module.UpRegister;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.beijing.UpAlarmFile;
import com.zw.common.domain.t809.body.module.beijing.UpAlarmFileReq;
import com.zw.common.domain.t809.body.module.beijing.UpDigitalCertificateReq;
import com.zw.common.domain.t809.body.module.beijing.UpTerminalSetsAck;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.StringUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * @Description 主车车辆信息
 **/
public class EnMainVehicleInfo19 extends T809EnCodeMsg {
    private static final Logger logger = LoggerFactory.getLogger(EnMainVehicleInfo19.class);

    /**
     * Parsed copy of the message body; supplies the data type, plate, color, source data type and
     * source serial number used throughout.
     */
    protected final MainVehicleInfo mainVehicleInfo;
    /**
     * Its protocol type selects the color mapping, the regional expansion and several field
     * widths; its platform id is written into registration and safety payloads and keys the
     * location counter.
     */
    protected final T809PlatformParam t809PlatformParam;

    /**
     * Raw data object of the current message, set in toBody; most cases convert it to a typed bean
     * by a JSON round trip, but 0x1F01, 0x1F02, 0x1F03 and 0x1F05 cast it straight to JSONObject,
     * so for those it must already be one or a ClassCastException is thrown.
     */
    protected Object module;

    /**
     * Serialising the body to JSON and parsing it back lets any body object with matching property
     * names become a MainVehicleInfo, whatever its runtime class.
     */
    public EnMainVehicleInfo19(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg.getMsgHead());
        this.t809PlatformParam = t809PlatformParam;
        this.mainVehicleInfo = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), MainVehicleInfo.class);
        logger.debug("T809消息数据:{}", JSON.toJSONString(msg));
    }

    /**
     * Builds one of two layouts and returns a buffer the caller owns: for 0x1290 it is data type,
     * length, plate, color, payload; for every other type it is plate, color, data type, length,
     * payload. Because dataType is an Integer compared with int constants, a null data type throws
     * NullPointerException here.
     */
    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer();
        module = mainVehicleInfo.getData();
        Integer dataType = mainVehicleInfo.getDataType();

        if (dataType == 0x1290) {
            //车牌号和颜色写在数据长度之后
            body.writeShort(dataType);
            // The payload goes into its own buffer first so its size is known before the 4-byte
            // length that precedes it.
            ByteBuf moduleBuf = Unpooled.buffer();
            setModule(moduleBuf);
            // The length counts only the payload, not the plate and color written after it; for an
            // 85-byte online notification the field is 85.
            body.writeInt(moduleBuf.readableBytes());
            body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
            body.writeBytes(moduleBuf);
            // Releasing is done only after writeBytes has copied the payload into body.
            moduleBuf.release();
            return body;
        }

        // Plate bytes and the mapped color byte come first, so the color mapping depends on both
        // the platform protocol type and the stored vehicle color.
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
        body.writeShort(dataType);
        switch (dataType) {
            // 0x1205 and 0x1206 carry only the source data type and source serial number as a
            // 6-byte payload, and never reach setModule.
            case 0x1205:
            case 0x1206:
                // 6 is the 2-byte source data type plus the 4-byte source serial number written
                // below.
                body.writeInt(6);
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                return body;
        }

        // For every data type other than 0x1290, 0x1205 and 0x1206, the payload is built
        // separately so the length prefix can be written first.
        ByteBuf moduleBuf = Unpooled.buffer();
        setModule(moduleBuf);
        // When setModule writes nothing, because module is null or no case matches the data type,
        // the length is 0 and no payload bytes follow.
        body.writeInt(moduleBuf.readableBytes());
        body.writeBytes(moduleBuf);
        moduleBuf.release();
        return body;
    }

    /**
     * Writes the payload for the current data type into the given buffer and relies on toBody
     * having set module. A regional expansion that handles the type returns true and ends the
     * method. Any unhandled type leaves the buffer empty.
     */
    protected void setModule(ByteBuf body) {
        // A missing data object produces an empty payload rather than an error.
        if (module == null) {
            return;
        }
        boolean isWriteFlag = false;
        //地标扩展
        switch (t809PlatformParam.getProtocolType()) {
            case 0x1B:
                isWriteFlag = this.shenZhenExpand(body);
                break;
            case 0x03F3:
                isWriteFlag = this.zhongweiExpand(body);
                break;
            case 0x03F5:
                isWriteFlag = this.heiLongJiangExpand(body);
                break;
        }
        if (isWriteFlag) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            case 0x1201:
                //主车上传车辆注册信息
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                // The JSON round trip converts module, whether a map or a bean, into the typed
                // UpRegister.
                UpRegister register = JSON.parseObject(JSONObject.toJSONString(this.module), UpRegister.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 30));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getImei(), 15));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 30));
                // The SIM code passes through StringUtil.getStringByLen with 13 before the
                // 13-width GBK write.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(StringUtil.getStringByLen(register.getTerminalSimcode(), 13), 13));
                break;

            case 0x1202:
                //主车上传实时车辆定位信息
                T809GpsInfo info = JSON.parseObject(JSONObject.toJSONString(this.module), T809GpsInfo.class);
                T809EnMsgUtils.setVesion2019Gps(info.getGps(), body, t809PlatformParam);
                //统计定位次数信息
                SystemCache.addLoncationCount(t809PlatformParam.getId());
                break;
            case 0x1203:
                //主车补报车辆定位信息
                ReGpsInfo gpsInfo = JSON.parseObject(JSONObject.toJSONString(this.module), ReGpsInfo.class);
                // The count byte is taken from getGnssCnt as given, independent of how many list
                // entries the loop below encodes.
                body.writeByte(gpsInfo.getGnssCnt());
                for (VehicleGps gps : gpsInfo.getGpsList()) {
                    // Each position uses the same 2019 GPS encoder as 0x1202, so a batch of three
                    // positions adds three to the counter.
                    T809EnMsgUtils.setVesion2019Gps(gps, body, t809PlatformParam);
                    //统计定位次数信息
                    SystemCache.addLoncationCount(t809PlatformParam.getId());
                }
                break;
            case 0x1207:
            case 0x1209:
                //请求起止时间
                ExchangeVehicleReq exchangeVehicleReq = JSON.parseObject(JSONObject.toJSONString(this.module), ExchangeVehicleReq.class);
                body.writeLong(exchangeVehicleReq.getStartTime());
                body.writeLong(exchangeVehicleReq.getEndTime());
                break;
            case 0x120A:
                //下发车辆驾驶人信息请求
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                encodeDriverInfo(body, 40);
                break;
            case 0x120B:
                //下发车辆电子运单请求
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                encodeWaybill(body);
                break;
            case 0x120C:
                //主车上传车辆驾驶人信息
                encodeDriverInfo(body, 20);
                break;
            case 0x120D:
                //主车上传车辆电子运单
                encodeWaybill(body);
                break;
            case 0x120E:
                //直接写入原始数据
                JSONObject moduleJson = JSON.parseObject(JSON.toJSONString(this.module));
                body.writeBytes(moduleJson.getBytes("data"));
                break;
            case 0x1240:
                //主车上传车辆安全技术状况信息
                SafetyTerminal safetyTerminal = JSON.parseObject(JSONObject.toJSONString(this.module), SafetyTerminal.class);
                // This generic 0x1240 layout is used when no expansion claimed it; protocol types
                // 0x1B and 0x03F3 have their own versions.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                // The terminal id width is 30 for protocol 0x08FE and 20 for all others, which
                // shifts every later field by 10 bytes.
                if (t809PlatformParam.getProtocolType() == 0x08FE) {
                    body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                } else {
                    body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 20));
                }
                // A missing install time becomes the current time in seconds minus 500, e.g.
                // 1000000 gives 999500. The regional versions subtract 5000 instead.
                long installTime = Objects.isNull(safetyTerminal.getInstallTime()) ? SystemTimeClock.nowSecondTimestamp() - 500 :
                        safetyTerminal.getInstallTime();
                body.writeLong(installTime);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                // A missing compliance flag is sent as 1.
                body.writeByte(Objects.isNull(safetyTerminal.getComplianceRequirements()) ? 1 : safetyTerminal.getComplianceRequirements());
                break;
            case 0x1242:
                //下发拍照指令
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
            case 0x1241:
                //上传拍照结果
                FacePhotoAuto photoAuto = JSON.parseObject(JSONObject.toJSONString(this.module), FacePhotoAuto.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriver(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getDriverNo(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(photoAuto.getQualificationCode(), 40));
                body.writeByte(photoAuto.getPhotoType());
                // The photo is written with a 4-byte length prefix, so its size is variable.
                body.writeInt(photoAuto.getPhoto().length);
                body.writeBytes(photoAuto.getPhoto());
                break;
            case 0x1801:
                //启动车辆实时视频回传请求ACK
                RealVideoStartUpAck ack = JSON.parseObject(JSONObject.toJSONString(this.module), RealVideoStartUpAck.class);
                // Result comes before the 32-width address and the port here, whereas 0x1A01
                // writes the result after them.
                body.writeByte(ack.getResult());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(ack.getServerIp(), 32));
                body.writeShort(ack.getServerPort());
                break;
            case 0x1802:
                //结束车辆实时视频回传请求ACK
                RealVideoEndAck realVideoEndAck = JSON.parseObject(JSONObject.toJSONString(this.module), RealVideoEndAck.class);
                body.writeByte(realVideoEndAck.getResult());
                break;
            case 0x1901:
                //上传车辆文件列表
                FileListMsg fileListMsg = JSON.parseObject(JSONObject.toJSONString(this.module), FileListMsg.class);
                // File list entries are written with a 4-byte count; see writeFiles.
                writeFiles(body, fileListMsg.getFileList());
                break;
            case 0x1902:
                //上传车辆实时视频资源列表获取信息ACK
                RealVideoFileListReqAck realVideoFileListReqAck =
                        JSON.parseObject(JSONObject.toJSONString(this.module), RealVideoFileListReqAck.class);
                // One result byte precedes the same count-and-entries file list used by 0x1901.
                body.writeByte(realVideoFileListReqAck.getResult());
                writeFiles(body, realVideoFileListReqAck.getFileList());
                break;
            case 0x1A01:
                //上传车辆视频回放请求ACK
                PlayBackMsgStartUpAck playBackMsgStartUpAck = JSON.parseObject(JSONObject.toJSONString(this.module), PlayBackMsgStartUpAck.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(playBackMsgStartUpAck.getServerIp(), 32));
                body.writeShort(playBackMsgStartUpAck.getServerPort());
                body.writeByte(playBackMsgStartUpAck.getResult());
                break;
            case 0x1A02:
                //上传车辆视频回放控制请求ACK
                PlayBackMsgControlAck playBackMsgControlAck = JSON.parseObject(JSONObject.toJSONString(this.module), PlayBackMsgControlAck.class);
                body.writeByte(playBackMsgControlAck.getResult());
                break;
            case 0x1B01:
                //上传车辆下载请求启动应答实体
                DownLoadMsgStartUpAck downLoadMsgStartUpAck = JSON.parseObject(JSONObject.toJSONString(this.module), DownLoadMsgStartUpAck.class);
                body.writeByte(downLoadMsgStartUpAck.getResult());
                // Session id is written as 2 bytes here and in 0x1B02.
                body.writeShort(downLoadMsgStartUpAck.getSessionId());
                break;
            case 0x1B02:
                //上传车辆下载完成通知ACK
                DownLoadMsgEndInform downLoadMsgEndInform = JSON.parseObject(JSONObject.toJSONString(this.module), DownLoadMsgEndInform.class);
                body.writeByte(downLoadMsgEndInform.getResult());
                body.writeShort(downLoadMsgEndInform.getSessionId());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getServerIp(), 32));
                body.writeShort(downLoadMsgEndInform.getTcpPort());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getUserName(), 49));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getPassword(), 22));
                // Fields follow in fixed widths 32, 49, 22 and 200 after the 1-byte result, the
                // 2-byte session id and the 2-byte port.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getFilePath(), 200));
                break;
            case 0x1B03:
                //上传车辆下载过程控制ACK
                DownLoadMsgControlAck downLoadMsgControlAck = JSON.parseObject(JSONObject.toJSONString(this.module), DownLoadMsgControlAck.class);
                body.writeByte(downLoadMsgControlAck.getResult());
                break;
            case 0x1B04:
                //上传车辆下载进度通知请求
                DownLoadMsgProgressInform downLoadMsgProgressInform =
                        JSON.parseObject(JSONObject.toJSONString(this.module), DownLoadMsgProgressInform.class);
                // Percent takes 2 bytes and the session id 1 byte, unlike the 2-byte session id in
                // 0x1B01 and 0x1B02.
                body.writeShort(downLoadMsgProgressInform.getPercent());
                body.writeByte(downLoadMsgProgressInform.getSessionId());
                break;
            case 0x1F01:
                //报警附件上传指令
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                UpAlarmFile alarmFileAck = ((JSONObject) this.module).toJavaObject(UpAlarmFile.class);
                body.writeByte(alarmFileAck.getServerStatus());
                body.writeByte(alarmFileAck.getUrlType());
                // The URL is variable length: its ASCII bytes are preceded by their 2-byte count,
                // e.g. a 40-character URL writes 0x0028 then 40 bytes.
                byte[] fileUrl = alarmFileAck.getFileUrl().getBytes(StandardCharsets.US_ASCII);
                body.writeShort(fileUrl.length);
                body.writeBytes(fileUrl);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileAck.getUsername(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileAck.getPassword(), 30));
                //备用
                body.writeBytes(new byte[10]);
                break;
            case 0x1F02:
                //报警文件信息上传指令
                UpAlarmFileReq alarmFileReq = ((JSONObject) this.module).toJavaObject(UpAlarmFileReq.class);
                body.writeShort(alarmFileReq.getAlarmId());
                // The file id is encoded into 7 BCD bytes after the 2-byte alarm id.
                body.writeBytes(CoderUtil.stringToBcd(alarmFileReq.getFileId(), 7));
                body.writeByte(alarmFileReq.getUrlType());
                byte[] reqFileUrl = alarmFileReq.getFileUrl().getBytes(StandardCharsets.US_ASCII);
                body.writeShort(reqFileUrl.length);
                body.writeBytes(reqFileUrl);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileReq.getUsername(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(alarmFileReq.getPassword(), 30));
                //备用
                body.writeBytes(new byte[10]);
                break;
            case 0x1F03:
                //主动安全系统参数下发
                UpTerminalSetsAck setsAck = ((JSONObject) this.module).toJavaObject(UpTerminalSetsAck.class);
                // The constant 0x9F03 is written where other cases write the source data type,
                // followed by the source serial number.
                body.writeShort(0x9F03);
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
                List<AlarmParamSafe> paramList = setsAck.getParamList();
                // The parameter count is one byte, and writeByte keeps only the low 8 bits, so the
                // value must stay within 0..255.
                body.writeByte(paramList.size());
                paramList.forEach(param -> {
                    body.writeInt(param.getId());
                    //属性长度
                    body.writeByte(0x15);
                    //报警后数据补传设置
                    body.writeByte(param.getLevel());
                    //语音播报 语音1 声音1
                    body.writeByte(param.getAlarmVolume());
                    body.writeByte(param.getVoiceBroadcast());
                    //视频 视频时间1 视频分辨率1
                    body.writeByte(param.getVideoTime());
                    body.writeByte(param.getVideoResolution());
                    //拍照 拍照个数 分辨率1
                    body.writeByte(param.getCameraNum());
                    body.writeByte(param.getCameraResolution());
                    //拍照周期1
                    body.writeByte(param.getCameraTime());
                    //门限设置
                    body.writeByte(param.getInhibitThreshold());
                    //速度阀值1
                    body.writeByte(param.getSpeedThreshold());
                    //时长阀值1
                    body.writeByte(param.getDurationThreshold());

                    //备用
                    body.writeBytes(new byte[10]);
                });
                break;

            case 0x1F05:
                //上传数字证书请求
                UpDigitalCertificateReq req = ((JSONObject) this.module).toJavaObject(UpDigitalCertificateReq.class);
                byte[] bytes = CoderUtil.ASCIIToBytes(req.getData());
                // The certificate data is sent as ASCII with a 2-byte length prefix, then 10
                // reserved bytes.
                body.writeShort(bytes.length);
                body.writeBytes(bytes);
                //备用
                body.writeBytes(new byte[10]);
                break;
        }
    }

    /**
     * Shared by 0x120A (licence width 40) and 0x120C (licence width 20): name 16, id 20, licence,
     * organisation 200 and an 8-byte valid date. A protocol-specific tail follows, one face byte
     * for 0x08FE and a 20-width mobile for 0x0A29. Other protocol types add nothing.
     */
    private void encodeDriverInfo(ByteBuf body, int licenceLen) {
        T809DriverInfo driverInfo = JSON.parseObject(JSONObject.toJSONString(this.module), T809DriverInfo.class);
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverName(), 16));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverId(), 20));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), licenceLen));
        body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getOrgName(), 200));
        body.writeLong(driverInfo.getValidDate());

        switch (t809PlatformParam.getProtocolType()) {
            case 0x08FE:
                body.writeByte(driverInfo.getDrilerFace());
                break;
            case 0x0A29:
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getMobile(), 20));
                break;
        }
    }

    /**
     * Used by 0x120B and 0x120D. Protocol 0x0A29 gets a structured waybill with a fixed length
     * prefix. Every other protocol type gets the free-text waybill as GBK bytes prefixed by their
     * actual length.
     */
    protected void encodeWaybill(ByteBuf body) {
        ElectronicWaybill waybill = JSON.parseObject(JSONObject.toJSONString(this.module), ElectronicWaybill.class);

        if (t809PlatformParam.getProtocolType() == 0x0A29) {
            //长度
            body.writeInt(715);
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierName(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getCarrierLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getVehicleNo(), 21));
            body.writeByte(waybill.getVehicleColor());
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getVehicleLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTrailerNo(), 21));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTrailerLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTankerNo(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getTankerVolume(), 4));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDriverPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoLicense(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getSuperCargoPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getShipperName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getShipperPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getReceiverName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getReceiverPhone(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getLoaderName(), 20));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getLoaderPhone(), 20));
            body.writeLong(waybill.getStartTime());
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getStartAddress(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getDestination(), 40));
            body.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getGoodsInfo(), 200));
        } else {
            byte[] bytes = CoderUtil.GBKStringToBytes(waybill.getEwaybillInfo());
            // An empty waybill text writes length 0 and no bytes.
            body.writeInt(bytes.length);
            if (bytes.length > 0) {
                body.writeBytes(bytes);
            }
        }
    }

    /**
     * Writes a 4-byte count and then one 32-byte record per file (1+8+8+8+1+1+1+4). For example,
     * two files give 4 + 64 = 68 bytes. A null or empty list writes only a count of 0.
     */
    private void writeFiles(ByteBuf body, List<FileList> fileList) {
        if (CollectionUtils.isEmpty(fileList)) {
            //文件数量
            body.writeInt(0);
            return;
        }
        //文件数量
        body.writeInt(fileList.size());
        for (FileList f : fileList) {
            body.writeByte(f.getChannelId());
            body.writeLong(f.getStartTime());
            body.writeLong(f.getEndTime());
            body.writeLong(f.getAlarmType());
            body.writeByte(f.getAvitemType());
            body.writeByte(f.getStreamType());
            body.writeByte(f.getMemType());
            body.writeInt(f.getFileSize());
        }
    }


    /**
     * Protocol 0x03F5 expansion: writes the layout and returns true for 0x1210, 0x1211 and 0x1212,
     * and returns false for other types so setModule uses the generic switch.
     */
    private boolean heiLongJiangExpand(ByteBuf body) {
        switch (mainVehicleInfo.getDataType()) {
            case 0x1210:
                //安全技术状态信息
                SafetyTerminal safetyTerminal = JSON.parseObject(JSONObject.toJSONString(this.module), SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalSerialNumber(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getHardwareVersionNumber(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getSoftwareVersionNumber(), 20));
                // Missing manufacture and inspection times default to the current epoch second; a
                // missing install time defaults to 5000 seconds earlier.
                body.writeLong(Objects.isNull(safetyTerminal.getManufactureTime()) ? System.currentTimeMillis() / 1000 :
                        safetyTerminal.getManufactureTime());
                body.writeLong(Objects.isNull(safetyTerminal.getInstallTime()) ? (System.currentTimeMillis() / 1000 - 5000) :
                        safetyTerminal.getInstallTime());
                body.writeLong(Objects.isNull(safetyTerminal.getInspectionTime()) ? (System.currentTimeMillis() / 1000) :
                        safetyTerminal.getInspectionTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTransportationEnterprises(), 50));
                return true;
            case 0x1211:
                //安全技术状态信息 报修数据上传
                RepairTerminal repairTerminal = JSON.parseObject(JSONObject.toJSONString(this.module), RepairTerminal.class);
                // 0x1211 and 0x1212 share this prefix: platform id 11, producer 50, model 30,
                // terminal id 30, 8-byte repair time, fault byte and 50-width enterprise.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTerminalId(), 30));
                body.writeLong(Objects.isNull(repairTerminal.getRepartTime()) ? (System.currentTimeMillis() / 1000) :
                        repairTerminal.getRepartTime());
                body.writeByte(repairTerminal.getFaultType());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairTerminal.getTransportationEnterprises(), 50));
                return true;
            case 0x1212:
                //安全技术状态信息 报修完成数据上传
                RepairTerminal repairFinish = JSON.parseObject(JSONObject.toJSONString(this.module), RepairTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairFinish.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairFinish.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairFinish.getTerminalId(), 30));
                body.writeLong(Objects.isNull(repairFinish.getRepartTime()) ? (System.currentTimeMillis() / 1000) :
                        repairFinish.getRepartTime());
                body.writeByte(repairFinish.getFaultType());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(repairFinish.getTransportationEnterprises(), 50));
                // The completion variant adds an 8-byte finish time, also defaulting to the
                // current epoch second, so with these widths it is 8 bytes longer than 0x1211.
                body.writeLong(Objects.isNull(repairFinish.getRepartFinishTime()) ? (System.currentTimeMillis() / 1000) :
                        repairFinish.getRepartFinishTime());
                return true;
            default:
                return false;
        }
    }

    /**
     * Protocol 0x03F3 expansion: handles 0x1240, 0x1607 and 0x1608 and returns false for other
     * types so setModule falls through to the generic switch.
     */
    private boolean zhongweiExpand(ByteBuf body) {
        switch (mainVehicleInfo.getDataType()) {
            case 0x1240:
                //安全技术状态信息
                SafetyTerminal safetyTerminal = JSON.parseObject(JSONObject.toJSONString(this.module), SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 30));
                // This 0x1240 variant uses a 30-width terminal id, and a missing install time
                // defaults to now minus 5000 seconds instead of the generic 500.
                body.writeLong(safetyTerminal.getInstallTime() == null ? (System.currentTimeMillis() / 1000 - 5000) :
                        safetyTerminal.getInstallTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                body.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1 : safetyTerminal.getComplianceRequirements());
                return true;
            case 0x1607:
                //上发驾驶人的静态信息
                body.writeShort(mainVehicleInfo.getSourceDataType());
                body.writeInt(mainVehicleInfo.getSourceMsgSn());
            case 0x1608:
                //平台回复车辆驾驶人静态信息
                UpInfo upInfo = JSON.parseObject(JSONObject.toJSONString(this.module), UpInfo.class);
                // The raw bytes are logged as a string before being copied unchanged into the
                // payload.
                logger.info("静态信息同步：{}", CoderUtil.getStringByBytes(upInfo.getBytes()));
                body.writeBytes(upInfo.getBytes());
                return true;
            default:
                return false;
        }
    }

    /**
     * 深圳扩展协议报文封包
     *
     * @param body
     */
    public boolean shenZhenExpand(ByteBuf body) {
        // Protocol 0x1B expansion: handles 0x1240, 0x1241, 0x1242 and 0x1290 and returns false
        // otherwise.
        switch (mainVehicleInfo.getDataType()) {
            case 0x1240:
                //主车上传车辆安全技术状况信息
                SafetyTerminal safetyTerminal = JSON.parseObject(JSONObject.toJSONString(this.module), SafetyTerminal.class);
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getProducer(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalModel(), 30));
                // Terminal id width is 20 here, and the layout ends with an extra 32-width VIN
                // field absent from the generic layout.
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTerminalId(), 20));
                body.writeLong(safetyTerminal.getInstallTime() == null ? (System.currentTimeMillis() / 1000 - 5000) :
                        safetyTerminal.getInstallTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getInstallCompany(), 50));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getContacts(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getTelephone(), 20));
                body.writeByte(safetyTerminal.getComplianceRequirements() == null ? 1 : safetyTerminal.getComplianceRequirements());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(safetyTerminal.getVin(), 32));
                return true;
            // Unlike the generic switch, 0x1242 here gets no source data type or serial prefix, so
            // both types produce the same layout.
            case 0x1242:
            case 0x1241:
                //紧急告警拍照请求-主车下发拍照请求
                //紧急告警拍照应答-主车上传拍照回复信息
                FacePhotoAuto facePhotoAuto = JSON.parseObject(JSONObject.toJSONString(this.module), FacePhotoAuto.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(facePhotoAuto.getDriver(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(facePhotoAuto.getDriverNo(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(facePhotoAuto.getQualificationCode(), 40));
                body.writeByte(facePhotoAuto.getPhotoType());
                body.writeInt(facePhotoAuto.getPhoto().length);
                body.writeBytes(facePhotoAuto.getPhoto());
                return true;
            // 0x1290 is handled only in this expansion; under any other protocol type setModule
            // writes nothing, and toBody sends length 0 after plate and color. A missing online
            // time defaults to the current epoch second. With these widths the payload is
            // 1+8+16+20+40 = 85 bytes.
            case 0x1290:
                //主车上传上下线通知消息
                OnlineNotification onlineNotification = JSON.parseObject(JSON.toJSONString(module), OnlineNotification.class);
                body.writeByte(onlineNotification.getStatus());
                body.writeLong(onlineNotification.getOnlineTime() == null ? System.currentTimeMillis() / 1000 :
                        onlineNotification.getOnlineTime());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(onlineNotification.getDriverName(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(onlineNotification.getDriverId(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(onlineNotification.getLicense(), 40));
                return true;
            default:
                return false;
        }
    }

}
