/*
 * Encodes the 0x1700 body from a message body turned into AgingPwdUpData by a fastjson round trip.
 * The body is a 139-byte module of three ASCII fields, prefixed by the sub type and the module
 * length.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.AgingPwdUpData;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Authorization code report (0x1700, sub type 0x1701): platform id and the two codes */
public class EnAgingPwdUpData extends T809EnCodeMsg {

    private final AgingPwdUpData data;

    public EnAgingPwdUpData(T809Message msg) {
        super(msg.getMsgHead());
        this.data = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), AgingPwdUpData.class);
    }

    @Override
    public ByteBuf toBody() {
        // 11 + 64 + 64 = 139 bytes, the module's full width.
        ByteBuf module = Unpooled.buffer(139);
        module.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getPlatformId(), 11));     // PLATFORM_ID
        module.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getAuthorizeCode1(), 64)); // AUTHORIZE_CODE1
        module.writeBytes(CoderUtil.ASCIIToBytesByLen(data.getAuthorizeCode2(), 64)); // AUTHORIZE_CODE2
        ByteBuf body = Unpooled.buffer(6 + module.readableBytes());
        // The sub type falls back to 0x1701 when unset. DATA_LENGTH is the module's readable size,
        // which is 139 when each field fills its stated width, giving a 145-byte body.
        body.writeShort(data.getDataType() == null ? 0x1701 : data.getDataType());
        body.writeInt(module.readableBytes());
        body.writeBytes(module);
        // writeBytes has already copied the module into the body, so it can be released.
        module.release();
        return body;
    }
}
