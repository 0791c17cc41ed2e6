/*
 * Decodes the 0x9008 body into a CloseLinkInform by consuming one byte as the reason code;
 * getMsgBody returns that object.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.CloseLinkInform;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 上级平台主动关闭链路通知 (0x9008): REASON_CODE 1
 */
public class DeMainClose implements T809DeCodeBody {

    private final CloseLinkInform inform = new CloseLinkInform();

    public DeMainClose(ByteBuf in) {
        // Exactly one byte is consumed; any later bytes stay unread.
        inform.setReasonCode(CoderUtil.getByte(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return inform;
    }
}
