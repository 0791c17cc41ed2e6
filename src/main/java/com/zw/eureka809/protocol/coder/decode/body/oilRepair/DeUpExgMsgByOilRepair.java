package com.zw.eureka809.protocol.coder.decode.body.oilRepair;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchVehicleInfo;

import io.netty.buffer.ByteBuf;

/**
 * 从链路动态信息交换 (0x9200) of protocol type 1603. The body arrives already decrypted and has the
 * 2011 layout, so it is decoded by DeBranchVehicleInfo.
 */
public class DeUpExgMsgByOilRepair {

    private final T809MsgBody msgBody;

    public DeUpExgMsgByOilRepair(ByteBuf in, T809PlatformParam platformParam) {
        // The buffer must already hold the decrypted body, because nothing here decrypts it.
        msgBody = new DeBranchVehicleInfo(in, platformParam).getMsgBody();
    }

    public T809MsgBody getMsgBody() {
        return msgBody;
    }
}
