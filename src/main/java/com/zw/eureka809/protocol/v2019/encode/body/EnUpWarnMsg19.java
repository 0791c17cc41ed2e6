/*
 * Encodes the 2019 alarm exchange. toBody fills the payload first so DATA_LENGTH is known, writes
 * DATA_TYPE and DATA_LENGTH, lets writeVehicle add whatever a subclass needs, and then appends the
 * payload. writeWarn is static so EnMainVehicleInfo can reuse these payload layouts for protocol
 * 2302. It reads only the message's data, data type, plate and colour, plus the platform
 * parameters.
 */
package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ReadyWarn;
import com.zw.common.domain.t809.body.module.SupervisionReq;
import com.zw.common.domain.t809.body.module.WarnMsgAck;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 报警信息交互消息 (0x1400, 2019): DATA_TYPE, DATA_LENGTH, payload; the vehicle, where there is
 * one, is inside the payload, so the body has no plate or colour of its own
 */
public class EnUpWarnMsg19 extends EnMainVehicleInfo19 {

    public EnUpWarnMsg19(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg, t809PlatformParam);
    }

    @Override
    public ByteBuf toBody() {
        // The payload is built in its own buffer so its size can be written before any of it.
        ByteBuf payload = Unpooled.buffer();
        writeWarn(payload, mainVehicleInfo, t809PlatformParam);
        ByteBuf body = Unpooled.buffer();
        body.writeShort(mainVehicleInfo.getDataType());
        // The length counts the payload only
        body.writeInt(payload.readableBytes());
        // Anything a subclass writes here sits between DATA_LENGTH and the payload, and it is not
        // counted in the length.
        writeVehicle(body);
        body.writeBytes(payload);
        // The payload has been copied into body, so its buffer is released; body passes to the
        // caller.
        payload.release();
        return body;
    }

    /** What follows DATA_LENGTH before the payload: nothing in the standard */
    protected void writeVehicle(ByteBuf body) {
    }

    /** The 2019 payloads; shared with EnMainVehicleInfo (protocol 2302, 0x1402/0x1403) */
    public static void writeWarn(ByteBuf body, MainVehicleInfo info, T809PlatformParam param) {
        Object module = info.getData();
        // Without data nothing is written, and toBody then sends DATA_LENGTH 0.
        if (module == null) {
            return;
        }
        String json = JSON.toJSONString(module);
        switch (info.getDataType()) {
            case 0x1401:
            case 0x1411:
            case 0x1412:
                //报警督办应答, 上报报警督办应答, 主动上报报警处理结果
                EnUpCtrlMsg19.writeSource(body, info);
                body.writeByte(JSON.parseObject(json, WarnMsgAck.class).getResult());
                break;
            case 0x1402:
            case 0x1403:
                //上报报警信息, 上报报警预警信息; the alarm's own plate, else the message's
                ReadyWarn warn = JSON.parseObject(json, ReadyWarn.class);
                // PLATFORM_ID falls back to the platform's own id when the alarm gives none.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(warn.getPlatformId() == null ? param.getPlatformId() : warn.getPlatformId(), 11));
                body.writeShort(warn.getWarnType());
                body.writeLong(warn.getWarnTime());
                body.writeLong(warn.getStartTime());
                body.writeLong(warn.getEndTime());
                // The plate and colour fall back to the message's vehicle one field at a time, so
                // an alarm may override only one of them.
                body.writeBytes(CoderUtil.GBKVehicleNoToBytes(warn.getVehicleNo() == null ? info.getVehicleNo() : warn.getVehicleNo()));
                body.writeByte(VehicleColorUtil.platColorToT809Color(param.getProtocolType(),
                        warn.getVehicleColor() == null ? info.getVehicleColor() : warn.getVehicleColor()));
                // Unlike the fields above, the cover platform id has no fallback and is written as
                // the alarm gives it.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(warn.getCoverPlatformId(), 11));
                // 0 when the alarm is not about a line
                body.writeInt(warn.getDrvLineId() == null ? 0 : warn.getDrvLineId());
                // The content length is measured on the GBK bytes, not on the string's characters.
                byte[] content = CoderUtil.GBKStringToBytes(warn.getWarnContent());
                body.writeInt(content.length);
                body.writeBytes(content);
                break;
            case 0x1413:
                //上报报警督办请求
                SupervisionReq req = JSON.parseObject(json, SupervisionReq.class);
                // Field widths are 11, 8, 2, 4, 8, 1, 16, 20 and 32 bytes; the supervisor, phone
                // and email fields are GBK text fitted to their widths.
                body.writeBytes(CoderUtil.ASCIIToBytesByLen(req.getPlatformId(), 11));
                body.writeLong(req.getWarnTime());
                body.writeShort(req.getDataType());
                body.writeInt(req.getMsgSn());
                body.writeLong(req.getSupervisionEndTime());
                body.writeByte(req.getSupervisionLevel());
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(req.getSupervisor(), 16));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(req.getSupervisionTel(), 20));
                body.writeBytes(CoderUtil.GBKStringToBytesByLen(req.getSupervisionEmal(), 32));
                break;
            // Any data type not listed writes nothing, which leaves the payload empty.
            default:
                break;
        }
    }
}
