package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.EnLogin;

import io.netty.buffer.ByteBuf;

/**
 * Main link login request (0x1001, 2019). The body is the platform's T809PlatformParam; 2019 adds
 * MSG_GNSSCENTERID after the password.
 */
public class EnLogin19 extends EnLogin {

    public EnLogin19(T809Message msg) {
        // The platform settings come from the message body, not from a caller-supplied parameter.
        super(msg, JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), T809PlatformParam.class));
    }

    @Override
    protected void writeCenterId(ByteBuf body) {
        // This adds 4 bytes, so the 2019 body is 4 + 8 + 4 + 32 + 2 = 50 bytes.
        body.writeInt(param.getCenterId());                                    // MSG_GNSSCENTERID
    }
}
