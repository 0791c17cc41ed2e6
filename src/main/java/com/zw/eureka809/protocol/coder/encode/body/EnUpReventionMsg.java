/*
 * Encodes the active safety message as the vehicle head followed by the bytes of the module's
 * "data" field, copied without parsing. toBody reads the message's data afresh on every call and
 * sizes the buffer from the payload.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Active safety prevention message (0x1C00): plate, colour, DATA_TYPE, DATA_LENGTH, then the
 * module's "data" bytes written unchanged.
 */
public class EnUpReventionMsg extends T809EnCodeMsg {

    private final MainVehicleInfo info;
    private final T809PlatformParam param;

    public EnUpReventionMsg(T809Message msg, T809PlatformParam param) {
        super(msg.getMsgHead());
        this.param = param;
        this.info = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), MainVehicleInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        JSONObject module = JSON.parseObject(JSON.toJSONString(info.getData()));
        // If the module is missing, or it has no "data" entry, the payload is empty and
        // DATA_LENGTH is 0. Otherwise fastjson's getBytes converts the value to bytes.
        byte[] payload = module == null || module.get("data") == null ? new byte[0] : module.getBytes("data");
        // The head after the plate is 1 + 2 + 4 = 7 bytes. The requested capacity is only a start,
        // because an Unpooled buffer grows when more is written.
        ByteBuf body = Unpooled.buffer(28 + payload.length);
        body.writeBytes(CoderUtil.GBKVehicleNoToBytes(info.getVehicleNo()));
        body.writeByte(VehicleColorUtil.platColorToT809Color(param.getProtocolType(), info.getVehicleColor()));
        body.writeShort(info.getDataType());
        body.writeInt(payload.length);
        body.writeBytes(payload);
        return body;
    }
}
