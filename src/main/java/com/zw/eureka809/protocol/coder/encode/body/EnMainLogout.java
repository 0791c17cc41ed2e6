/*
 * Encodes the 12-byte logout body from the platform's parameters, not from the message body.
 * EnLogin extends this class and appends its fields after these bytes, so the order here is shared
 * with the login request.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Main link logout request (0x1003): user id and password */
public class EnMainLogout extends T809EnCodeMsg {

    protected final T809PlatformParam param;

    public EnMainLogout(T809Message msg, T809PlatformParam param) {
        super(msg.getMsgHead());
        this.param = param;
    }

    @Override
    public ByteBuf toBody() {
        // 12 is 4 bytes of USERID plus the 8-byte password; the buffer can still grow when a
        // subclass appends more.
        ByteBuf body = Unpooled.buffer(12);
        body.writeInt(param.getUserId().intValue());                       // USERID
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(param.getPassword(), 8)); // PASSWORD
        return body;
    }
}
