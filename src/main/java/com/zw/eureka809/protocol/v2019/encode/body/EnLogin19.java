package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Main link login request (0x1001, 2019). The body is the platform's T809PlatformParam; 2019 adds
 * MSG_GNSSCENTERID after the password.
 */
public class EnLogin19 extends T809EnCodeMsg {

    private final T809PlatformParam param;

    public EnLogin19(T809Message msg) {
        super(msg.getMsgHead());
        this.param = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), T809PlatformParam.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf body = Unpooled.buffer(50);
        body.writeInt(param.getUserId().intValue());                          // USERID
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getPassword(), 8));    // PASSWORD
        body.writeInt(param.getCenterId());                                    // MSG_GNSSCENTERID
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getDownLinkIp(), 32)); // DOWN_LINK_IP
        body.writeShort(param.getDownLinkPort());                              // DOWN_LINK_PORT
        return body;
    }
}
