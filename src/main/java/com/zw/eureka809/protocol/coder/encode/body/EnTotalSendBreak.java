/*
 * Encodes the 20-byte body that counts positions sent in a period. The data comes from a
 * TotalRecvBackMsg, which the message body is round-tripped into through JSON.
 */
package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.TotalRecvBackMsg;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Count of positions in a period (0x9101): DYNAMIC_INFO_TOTAL 4, START_TIME 8, END_TIME 8 (UTC s) */
public class EnTotalSendBreak extends T809EnCodeMsg {

    private final TotalRecvBackMsg total;

    public EnTotalSendBreak(T809Message msg) {
        super(msg.getMsgHead());
        this.total = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), TotalRecvBackMsg.class);
    }

    @Override
    public ByteBuf toBody() {
        // 20 is the 4-byte total plus two 8-byte times.
        ByteBuf body = Unpooled.buffer(20);
        // intValue keeps the low 32 bits. writeInt sends them unchanged, so a receiver reading the
        // field as unsigned gets totals up to 4294967295.
        body.writeInt(total.getDynamicInfoTotal().intValue());
        body.writeLong(total.getStartTime());
        body.writeLong(total.getEndTime());
        return body;
    }
}
