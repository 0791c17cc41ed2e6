/*
 * Decodes the 0x9007 body into a DisconnectInform: the constructor consumes a single byte as the
 * error code, and getMsgBody returns it.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.DisconnectInform;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路断开通知 (0x9007): ERROR_CODE 1
 */
public class DeBranchDisconnectInformBreak implements T809DeCodeBody {

    private final DisconnectInform inform = new DisconnectInform();

    public DeBranchDisconnectInformBreak(ByteBuf in, T809PlatformParam platformParam) {
        // Only one byte is taken, so anything after it in the buffer stays unread for the caller.
        inform.setErrorCode(CoderUtil.getByte(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return inform;
    }
}
