/*
 * Decodes the 0x9101 body into a TotalRecvBackMsg in one pass. The constructor consumes the fields
 * from the buffer's reader index in wire order, and getMsgBody returns the filled object.
 */
package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.TotalRecvBackMsg;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 接收定位信息数量通知 (0x9101): DYNAMIC_INFO_TOTAL 4, START_TIME 8, END_TIME 8 (UTC seconds)
 */
public class DeBranchBreak implements T809DeCodeBody {

    private final TotalRecvBackMsg recvBackMsg = new TotalRecvBackMsg();

    public DeBranchBreak(ByteBuf in, T809PlatformParam platformParam) {
        // readUnsignedInt takes 4 big-endian bytes as a long, so counts above 2147483647 stay
        // positive.
        recvBackMsg.setDynamicInfoTotal(in.readUnsignedInt());
        recvBackMsg.setStartTime(CoderUtil.getLong(in));
        recvBackMsg.setEndTime(CoderUtil.getLong(in));
    }

    @Override
    public T809MsgBody getMsgBody() {
        return recvBackMsg;
    }
}
