/*
 * Decodes the 0x9102 request body. It reads two 8-byte times in wire order into a new
 * DownManageMsgReq, and getMsgBody returns that object as built.
 */
package com.zw.eureka809.protocol.v2019.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.DownManageMsgReq;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 平台链路连接情况与车辆定位消息传输情况上报请求 (0x9102): START_TIME 8, END_TIME 8 (UTC seconds).
 */
public class DeDownManageMsgReq implements T809DeCodeBody {

    private final DownManageMsgReq manageMsgReq = new DownManageMsgReq();

    public DeDownManageMsgReq(ByteBuf in) {
        // The start time has to be read before the end time because the two reads consume the
        // buffer in sequence.
        manageMsgReq.setStartTime(CoderUtil.getLong(in));
        manageMsgReq.setEndTime(CoderUtil.getLong(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return manageMsgReq;
    }
}
