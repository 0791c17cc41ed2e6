package com.zw.eureka809.protocol.coder.decode.body;

import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.PlatformMsgInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 从链路平台间信息交互 (0x9300) of 2011 (also used by protocol type 2302)
 */
public class DeExchange implements T809DeCodeBody {

    private final BranchVehicleInfo vehicleInfo;

    public DeExchange(ByteBuf in, T809PlatformParam platformParam) {
        // Only the OBJECT_ID width differs between versions, and this decoder passes the 2011
        // width of 12.
        vehicleInfo = decode(in, 12);
    }

    /**
     * DATA_TYPE 2, DATA_LENGTH 4, then for 0x9301 (平台查岗) and 0x9302 (平台间报文): OBJECT_TYPE 1,
     * OBJECT_ID objectIdLength (12 in 2011, 20 in 2019), INFO_ID 4, INFO_LENGTH 4, INFO_CONTENT (GBK).
     * Other data types keep only the data type and length.
     */
    public static BranchVehicleInfo decode(ByteBuf in, int objectIdLength) {
        BranchVehicleInfo vehicleInfo = new BranchVehicleInfo();
        vehicleInfo.setDataType(CoderUtil.getShort(in));
        vehicleInfo.setDataLength(CoderUtil.getInt(in));
        // For any other data type, data stays null and the bytes after DATA_LENGTH are left
        // unread.
        if (vehicleInfo.getDataType() == 0x9301 || vehicleInfo.getDataType() == 0x9302) {
            PlatformMsgInfo msgInfo = new PlatformMsgInfo();
            msgInfo.setObjectType(CoderUtil.getByte(in));
            msgInfo.setObjectId(CoderUtil.getGBKString(in, objectIdLength));
            // INFO_ID is unsigned 32-bit, so it is kept as a long.
            msgInfo.setInfoId(in.readUnsignedInt());
            msgInfo.setInfoLength(CoderUtil.getInt(in));
            msgInfo.setInfoContent(CoderUtil.getGBKString(in, msgInfo.getInfoLength()));
            vehicleInfo.setData(msgInfo);
        }
        return vehicleInfo;
    }

    @Override
    public T809MsgBody getMsgBody() {
        return vehicleInfo;
    }
}
