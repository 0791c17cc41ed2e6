/*
 * Decodes the 0x9003 body by running DeBranchConnection on the same buffer, so the result is a
 * DownConnectReq holding the four-byte verify code.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路注销请求 (0x9003): VERIFY_CODE 4, the same body as 0x9001
 */
public class DeBranchLogout implements T809DeCodeBody {

    private final T809MsgBody logoutReq;

    public DeBranchLogout(ByteBuf in) {
        logoutReq = new DeBranchConnection(in).getMsgBody();
    }

    @Override
    public T809MsgBody getMsgBody() {
        return logoutReq;
    }
}
