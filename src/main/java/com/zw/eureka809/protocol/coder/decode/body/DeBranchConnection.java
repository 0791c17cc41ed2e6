/*
 * Decodes the 0x9001 body into a DownConnectReq; the constructor consumes exactly four bytes, and
 * getMsgBody hands back the result.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.DownConnectReq;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路连接请求 (0x9001): VERIFY_CODE 4
 */
public class DeBranchConnection implements T809DeCodeBody {

    private final DownConnectReq connectReq = new DownConnectReq();

    public DeBranchConnection(ByteBuf in) {
        // Read unsigned, so a code such as 0xFFFFFFFF becomes 4294967295 rather than -1.
        connectReq.setVerifyCode(in.readUnsignedInt());
    }

    @Override
    public T809MsgBody getMsgBody() {
        return connectReq;
    }
}
