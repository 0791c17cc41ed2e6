/*
 * Encodes 2011 vehicle messages as a head of plate, colour, DATA_TYPE and DATA_LENGTH, followed by
 * a payload chosen by data type. toBody builds the payload in its own buffer first, so its length
 * is known before the head is written. setModule writes the 2011 layouts itself and hands the
 * 0x1501-0x1505 answers to EnUpCtrlMsg19.writeCtrlAck. For protocol 2302 it hands 0x1402 and
 * 0x1403 to EnUpWarnMsg19.writeWarn, and every other type goes to the parent. The module field is
 * set by toBody and read by setModule, so setModule depends on toBody having run first.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.UpInfo;
import com.zw.common.domain.t809.body.module.UpRegister;
import com.zw.common.domain.t809.body.module.VehicleAddedAck;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.domain.t809.body.module.WarnAdptInfo2011;
import com.zw.common.domain.t809.body.module.WarnMsgAck;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.protocol.v2019.encode.body.EnMainVehicleInfo19;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpCtrlMsg19;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpWarnMsg19;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.StringUtils;

import static com.zw.common.utils.T809EnMsgUtils.setVesion2011Gps;

/**
 * 主车车辆信息 of JT/T 809-2011 (0x1200, 0x1400, 0x1500, 0x1600 and the JT/T 1078 0x1800-0x1B00):
 * plate, colour, data type, length, payload. The types whose 2011 layout differs from 2019 are
 * written here, the rest by EnMainVehicleInfo19. Protocol 2302 also sends 0x1402-0x1406 here.
 */
public class EnMainVehicleInfo extends EnMainVehicleInfo19 {

    public EnMainVehicleInfo(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg, t809PlatformParam);
    }

    /** One layout for every type: 2011 has no 0x1290 order and no source fields on 0x1205/0x1206 */
    @Override
    public ByteBuf toBody() {
        // module is reloaded from the message's data on every call, because setModule and the
        // parent's layouts read the field rather than a parameter.
        module = mainVehicleInfo.getData();
        // The payload goes to a separate buffer so DATA_LENGTH can be measured before it is copied
        // in after the head.
        ByteBuf payload = Unpooled.buffer();
        setModule(payload);
        ByteBuf body = Unpooled.buffer();
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
        // The colour code is mapped according to the platform's protocol type, so the same vehicle
        // colour can encode differently on different platforms.
        body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
        body.writeShort(mainVehicleInfo.getDataType());
        // DATA_LENGTH counts only the payload. For example, a 0x1401 answer writes a 4-byte id and
        // a 1-byte result, giving 5.
        body.writeInt(payload.readableBytes());
        body.writeBytes(payload);
        // The payload's bytes have been copied into body, so its buffer is released here; body
        // itself passes to the caller.
        payload.release();
        return body;
    }

    @Override
    protected void setModule(ByteBuf body) {
        // Without data nothing is written, so toBody sends DATA_LENGTH 0 with an empty payload.
        if (module == null) {
            return;
        }
        int dataType = mainVehicleInfo.getDataType();
        // Each branch maps this JSON into the class its layout needs.
        String json = JSON.toJSONString(module);
        // Protocol 2302: 2019 alarm payloads behind this head; 0x1404-0x1406 are passed on as given
        if (t809PlatformParam.getProtocolType() == 2302 && dataType >= 0x1402 && dataType <= 0x1406) {
            // 0x1402 and 0x1403 use the 2019 alarm layout; 0x1404 to 0x1406 write UpInfo's bytes
            // unchanged.
            if (dataType <= 0x1403) {
                EnUpWarnMsg19.writeWarn(body, mainVehicleInfo, t809PlatformParam);
            } else {
                body.writeBytes(JSON.parseObject(json, UpInfo.class).getBytes());
            }
            // Returning here skips the switch, so the 2011 layouts for 0x1402 and 0x1403 below are
            // never used for protocol 2302.
            return;
        }
        switch (dataType) {
            case 0x1201:
                //上传车辆注册信息; the SIM number is padded on the left with 0 to 12 digits
                UpRegister register = JSON.parseObject(json, UpRegister.class);
                // PLATFORM_ID comes from the platform parameters, not from the register data. The
                // fields are requested at widths of 11, 11, 20, 7 and 12 bytes.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 20));
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 7));
                // leftPad never shortens its input. An 11-digit code such as 13800138000 becomes
                // 013800138000, and a null code stays null.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(StringUtils.leftPad(register.getTerminalSimcode(), 12, '0'), 12));
                break;
            case 0x1202:
                //实时上传车辆定位信息
                setVesion2011Gps(JSON.parseObject(json, T809GpsInfo.class).getGps(), body);
                // SystemCache.addLoncationCount is called once for each position written, keyed by
                // the platform id.
                SystemCache.addLoncationCount(t809PlatformParam.getId());
                break;
            case 0x1203:
                //车辆定位信息自动补报
                ReGpsInfo gpsInfo = JSON.parseObject(json, ReGpsInfo.class);
                // GNSS_CNT is written as given, not counted from the list; every listed position
                // is then written in the 2011 layout and counted.
                body.writeByte(gpsInfo.getGnssCnt());
                for (VehicleGps gps : gpsInfo.getGpsList()) {
                    setVesion2011Gps(gps, body);
                    SystemCache.addLoncationCount(t809PlatformParam.getId());
                }
                break;
            // 0x120A and 0x120C share one layout of 16 + 20 + 40 + 200 GBK bytes.
            case 0x120A:
            case 0x120C:
                //驾驶员身份信息: no source fields, no validity date
                T809DriverInfo driverInfo = JSON.parseObject(json, T809DriverInfo.class);
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverName(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverId(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), 40));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getOrgName(), 200));
                break;
            case 0x120B:
                //上报车辆电子运单应答: no source fields (0x120D is the same in both versions)
                encodeWaybill(body);
                break;
            case 0x1401:
            case 0x1403:
                //报警督办应答 (SUPERVISION_ID), 主动上报报警处理结果 (INFO_ID)
                WarnMsgAck ack = JSON.parseObject(json, WarnMsgAck.class);
                // The 4-byte id is SUPERVISION_ID for 0x1401 and INFO_ID for 0x1403; the one-byte
                // result follows in both cases.
                body.writeInt((dataType == 0x1401 ? ack.getSupervisionId() : ack.getInfoId()).intValue());
                body.writeByte(ack.getResult());
                break;
            case 0x1402:
                //上报报警信息
                WarnAdptInfo2011 warn = JSON.parseObject(json, WarnAdptInfo2011.class);
                // The 2011 alarm layout is WARN_SRC 1, WARN_TYPE 2, WARN_TIME 8 and INFO_ID 4,
                // then the content length and the content.
                body.writeByte(warn.getWarnSrc());
                body.writeShort(warn.getWarnType());
                body.writeLong(warn.getWarnTime());
                body.writeInt(warn.getInfoId().intValue());
                // The length is taken from the encoded bytes, because GBK uses two bytes for each
                // Chinese character.
                byte[] content = CoderUtil.GBKStringToBytes(warn.getWarnContent());
                body.writeInt(content.length);
                body.writeBytes(content);
                break;
            case 0x1501:
            case 0x1502:
            case 0x1503:
            case 0x1504:
            case 0x1505:
                // false selects the 2011 GNSS block for 0x1502 and adds MSG_ID before the result
                // of 0x1503; no source fields are written on this path.
                EnUpCtrlMsg19.writeCtrlAck(body, dataType, module, t809PlatformParam, false);
                break;
            case 0x1601:
                //补报车辆静态信息应答
                body.writeBytes(CoderUtil.GBKStringToBytes(JSON.parseObject(json, VehicleAddedAck.class).getCarInfo()));
                break;
            default:
                // Any other type falls through to the parent's setModule, which reads the module
                // field set in toBody.
                super.setModule(body);
                break;
        }
    }
}
