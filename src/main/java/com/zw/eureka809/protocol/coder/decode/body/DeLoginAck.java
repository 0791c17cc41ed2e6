/*
 * Decodes the 0x1002 body into a LoginAck by reading five bytes in order: the result byte first,
 * then the code.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.LoginAck;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 主链路登录应答 (0x1002): RESULT 1, VERIFY_CODE 4
 */
public class DeLoginAck implements T809DeCodeBody {

    private final LoginAck loginAck = new LoginAck();

    public DeLoginAck(ByteBuf in) {
        loginAck.setResult(CoderUtil.getByte(in));
        // Unsigned read into a long, the same form DeBranchConnection gives the 0x9001
        // VERIFY_CODE, so the two codes compare as equal numbers.
        loginAck.setVerifyCode(in.readUnsignedInt());
    }

    @Override
    public T809MsgBody getMsgBody() {
        return loginAck;
    }
}
