/*
 * Decodes the serial number notice in one pass in the constructor. It reads the head fields, then
 * COUNT entries in wire order, and stores them as a list on the DownManageMsgSnInform that
 * getMsgBody returns.
 */
package com.zw.eureka809.protocol.v2019.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.DownManageMsgSnInform;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 下发平台间消息序列号通知 (0x9103): DATA_TYPE 2, DATA_LENGTH 4, COUNT 1, then COUNT entries of
 * DATA_TYPE 2, MSG_SN 4, TIME 8 (UTC seconds): the last serial number per data type before the link broke.
 */
public class DeDownManageMsgSnInform implements T809DeCodeBody {

    private final DownManageMsgSnInform snInform = new DownManageMsgSnInform();

    public DeDownManageMsgSnInform(ByteBuf in) {
        snInform.setDataType(CoderUtil.getShort(in));
        snInform.setDataLength(CoderUtil.getInt(in));
        snInform.setCount(CoderUtil.getByte(in));
        List<DownManageMsgSnInform.SnInfo> snList = new ArrayList<>();
        // The loop follows COUNT, not DATA_LENGTH. A COUNT of 0 leaves an empty list, and a buffer
        // shorter than COUNT entries makes Netty's readUnsignedInt throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < snInform.getCount(); i++) {
            DownManageMsgSnInform.SnInfo snInfo = new DownManageMsgSnInform.SnInfo();
            snInfo.setDataType(CoderUtil.getShort(in));
            // MSG_SN is read as unsigned into a long, so a serial above 2147483647 stays positive.
            snInfo.setMsgSn(in.readUnsignedInt());
            snInfo.setTime(CoderUtil.getLong(in));
            snList.add(snInfo);
        }
        snInform.setSnList(snList);
    }

    @Override
    public T809MsgBody getMsgBody() {
        return snInform;
    }
}
