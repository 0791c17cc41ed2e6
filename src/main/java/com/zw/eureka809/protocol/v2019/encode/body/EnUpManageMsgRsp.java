/*
 * Encodes the fixed 39-byte link and position report. The data comes from an UpManageMsgRsp, which
 * the message body is round-tripped into through JSON, and the fields are written in wire order.
 */
package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.UpManageMsgRsp;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Link and position transmission report (0x1102, answer to 0x9102): PLATFORM_ID 11, START_TIME 8,
 * END_TIME 8 (UTC s), LOSE_DYMAMIC_SUM 4, DISCONNECT_NUM 4, DISCONNECT_TIME 4.
 */
public class EnUpManageMsgRsp extends T809EnCodeMsg {

    private final UpManageMsgRsp rsp;

    public EnUpManageMsgRsp(T809Message msg) {
        super(msg.getMsgHead());
        this.rsp = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), UpManageMsgRsp.class);
    }

    @Override
    public ByteBuf toBody() {
        // 39 = 11 + 8 + 8 + 4 + 4 + 4, so a full body fills the initial capacity exactly.
        ByteBuf body = Unpooled.buffer(39);
        // PLATFORM_ID is requested at 11 ASCII bytes, matching its fixed width in the layout.
        body.writeBytes(CoderUtil.ASCIIToBytesByLen(rsp.getPlatformId(), 11));
        body.writeLong(rsp.getStartTime());
        body.writeLong(rsp.getEndTime());
        // The three counts each take 4 bytes, in the order lost positions, disconnects, then
        // disconnect time.
        body.writeInt(rsp.getLoseDymamicSum());
        body.writeInt(rsp.getDisconnectNum());
        body.writeInt(rsp.getDisconnectTime());
        return body;
    }
}
