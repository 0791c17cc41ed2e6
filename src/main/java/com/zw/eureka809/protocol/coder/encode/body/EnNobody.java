package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;

/** A message without a body, such as 0x1005, 0x9004 or 0x9006 */
public class EnNobody extends T809EnCodeMsg {

    public EnNobody(T809Message msg) {
        super(msg.getMsgHead());
    }

    @Override
    public ByteBuf toBody() {
        // Null, not an empty buffer, marks the missing body. Callers of toBody must accept null.
        return null;
    }
}
