package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/** Main link login request (0x1001, 2011): user id and password as in 0x1003, then the down link address */
public class EnLogin extends EnMainLogout {

    public EnLogin(T809Message msg, T809PlatformParam param) {
        super(msg, param);
    }

    @Override
    public ByteBuf toBody() {
        // USERID and PASSWORD come first. The fields are positional, so the hook and DOWN_LINK_*
        // must follow in this order. In 2011 the body is 4 + 8 + 32 + 2 = 46 bytes.
        ByteBuf body = super.toBody();
        writeCenterId(body);
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getDownLinkIp(), 32)); // DOWN_LINK_IP
        body.writeShort(param.getDownLinkPort());                              // DOWN_LINK_PORT
        return body;
    }

    /** What follows the password before DOWN_LINK_IP: nothing in 2011 */
    protected void writeCenterId(ByteBuf body) {
    }
}
