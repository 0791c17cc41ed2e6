package com.zw.eureka809.protocol.v2019.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;

import io.netty.buffer.ByteBuf;

/**
 * Platform information exchange (0x1300, 2019). The query answer 0x1301 adds the responder and
 * the responder's phone and widens OBJECT_ID to 20; the rest is as in 2011.
 */
public class EnExchange19 extends EnExchange {

    public EnExchange19(T809Message msg) {
        super(msg);
    }

    @Override
    protected void writeModule(ByteBuf buf) {
        // 0x1302 and unknown types keep the 2011 layout.
        if (dataType != 0x1301) {
            super.writeModule(buf);
            return;
        }
        buf.writeByte(info.getObjectType());                                                // OBJECT_TYPE
        // RESPONDER and RESPONDER_TEL come from the raw module, not from info.
        buf.writeBytes(CoderUtil.GBKStringToBytesByLen(module.getString("responder"), 16));    // RESPONDER
        buf.writeBytes(CoderUtil.GBKStringToBytesByLen(module.getString("responderTel"), 20)); // RESPONDER_TEL
        // OBJECT_ID (20 bytes) follows RESPONDER_TEL.
        writeQueryAck(buf, 20);
    }
}
