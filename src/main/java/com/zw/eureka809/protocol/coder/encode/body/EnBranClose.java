/*
 * Encodes the 0x1008 body, the lower platform's link-close notice, as a single reason byte. The
 * byte comes from a CloseLinkInform rebuilt from the message body by a fastjson round trip.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.CloseLinkInform;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Link close notice of the lower platform (0x1008): REASON_CODE */
public class EnBranClose extends T809EnCodeMsg {

    private final CloseLinkInform inform;

    public EnBranClose(T809Message msg) {
        super(msg.getMsgHead());
        this.inform = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), CloseLinkInform.class);
    }

    @Override
    public ByteBuf toBody() {
        // writeByte keeps only the low 8 bits of the reason code.
        return Unpooled.buffer(1).writeByte(inform.getReasonCode());
    }
}
