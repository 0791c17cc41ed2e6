/*
 * Decodes the 2019 platform exchange body by calling the 2011 DeExchange.decode with an OBJECT_ID
 * width of 20, and keeps the result for getMsgBody.
 */
package com.zw.eureka809.protocol.v2019.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;
import com.zw.eureka809.protocol.coder.decode.body.DeExchange;

import io.netty.buffer.ByteBuf;

/**
 * 从链路平台间信息交互 (0x9300) of 2019: as 2011, with a 20-byte OBJECT_ID in 0x9301/0x9302
 */
public class DeExchange19 implements T809DeCodeBody {

    private final BranchVehicleInfo vehicleInfo;

    public DeExchange19(ByteBuf in) {
        vehicleInfo = DeExchange.decode(in, 20);
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }
}
