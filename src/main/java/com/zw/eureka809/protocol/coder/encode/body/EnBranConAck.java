/*
 * Encodes the 0x9002 answer as one result byte. RESULT is read from a DownConnectRsp rebuilt from
 * the message body through fastjson.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.DownConnectRsp;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Slave link connect answer (0x9002): RESULT */
public class EnBranConAck extends T809EnCodeMsg {

    private final DownConnectRsp rsp;

    public EnBranConAck(T809Message msg) {
        super(msg.getMsgHead());
        this.rsp = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), DownConnectRsp.class);
    }

    @Override
    public ByteBuf toBody() {
        // Only the low 8 bits of the result are written.
        return Unpooled.buffer(1).writeByte(rsp.getResult());
    }
}
