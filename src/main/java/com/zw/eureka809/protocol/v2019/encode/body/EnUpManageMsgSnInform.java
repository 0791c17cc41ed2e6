/*
 * Encodes the fixed 25-byte serial number notice. The data comes from an UpManageMsgSnInform,
 * which the message body is round-tripped into through JSON, and the fields are written in wire
 * order.
 */
package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.UpManageMsgSnInform;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Serial number notice (0x1103): PLATFORM_ID 11, MSG_TYPE 2, MSG_SN 4, TIME 8 (UTC s) */
public class EnUpManageMsgSnInform extends T809EnCodeMsg {

    private final UpManageMsgSnInform inform;

    public EnUpManageMsgSnInform(T809Message msg) {
        super(msg.getMsgHead());
        this.inform = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), UpManageMsgSnInform.class);
    }

    @Override
    public ByteBuf toBody() {
        // 25 = 11 bytes of PLATFORM_ID + 2 + 4 + 8.
        ByteBuf body = Unpooled.buffer(25);
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(inform.getPlatformId(), 11));
        body.writeShort(inform.getMsgType());
        // intValue keeps the low 32 bits and writeInt sends them unchanged, so serials up to
        // 4294967295 arrive intact when read as unsigned.
        body.writeInt(inform.getMsgSn().intValue());
        body.writeLong(inform.getTime());
        return body;
    }
}
