/*
 * Encodes the main link broken notice. The message body is round-tripped through JSON into a
 * DisconnectInform, and toBody writes that object's error code as the only byte of the body.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.DisconnectInform;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Main link broken notice (0x1007): ERROR_CODE */
public class EnMainBreak extends T809EnCodeMsg {

    private final DisconnectInform inform;

    public EnMainBreak(T809Message msg) {
        super(msg.getMsgHead());
        this.inform = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), DisconnectInform.class);
    }

    @Override
    public ByteBuf toBody() {
        // writeByte keeps only the low 8 bits of the error code, so a code above 255 wraps.
        return Unpooled.buffer(1).writeByte(inform.getErrorCode());
    }
}
