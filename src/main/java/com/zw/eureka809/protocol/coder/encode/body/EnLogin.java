package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Main link login request (0x1001, 2011): user id, password and the down link address */
public class EnLogin extends T809EnCodeMsg {

    private final T809PlatformParam param;

    public EnLogin(T809Message msg, T809PlatformParam param) {
        super(msg.getMsgHead());
        this.param = param;
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer(46);
        body.writeInt(param.getUserId().intValue());                          // USERID
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getPassword(), 8));    // PASSWORD
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getDownLinkIp(), 32)); // DOWN_LINK_IP
        body.writeShort(param.getDownLinkPort());                              // DOWN_LINK_PORT
        return body;
    }
}
