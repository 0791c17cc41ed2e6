package com.zw.eureka809.protocol.v2019.encode.body.zhongwei;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.cache.VehicleColorUtil;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpWarnMsg19;

import io.netty.buffer.ByteBuf;

/**
 * 报警信息交互消息 (0x1400) of protocol 1011: the 2019 layouts with plate and colour after
 * DATA_LENGTH, except for 0x1401 (as the 0x9401 request carries none)
 */
public class EnUpWarnMsg19ZhongWei extends EnUpWarnMsg19 {

    public EnUpWarnMsg19ZhongWei(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg, t809PlatformParam);
    }

    @Override
    protected void writeVehicle(ByteBuf body) {
        // 0x1401 is written without plate and colour because the 0x9401 request it answers carries
        // none; every other data type adds the plate and then one colour byte.
        if (mainVehicleInfo.getDataType() != 0x1401) {
            body.writeBytes(CoderUtil.GBKVehicleNoToBytes(mainVehicleInfo.getVehicleNo()));
            // The colour code depends on the platform's protocol type, so the same vehicle colour
            // can be written as different bytes.
            body.writeByte(VehicleColorUtil.platColorToT809Color(t809PlatformParam.getProtocolType(), mainVehicleInfo.getVehicleColor()));
        }
    }
}
