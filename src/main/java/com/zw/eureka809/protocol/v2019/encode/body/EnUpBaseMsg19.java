package com.zw.eureka809.protocol.v2019.encode.body;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.VehicleAddedAck;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 静态信息交换消息 (0x1600, 2019): plate, colour, data type, length as EnMainVehicleInfo19; 0x1601
 * is SOURCE_DATA_TYPE, SOURCE_MSG_SN and CAR_INFO, other types keep EnMainVehicleInfo19's layouts
 */
public class EnUpBaseMsg19 extends EnMainVehicleInfo19 {

    public EnUpBaseMsg19(T809Message msg, T809PlatformParam t809PlatformParam) {
        super(msg, t809PlatformParam);
    }

    @Override
    protected void setModule(ByteBuf body) {
        // Other types and a missing data object are left to the superclass.
        if (module == null || mainVehicleInfo.getDataType() != 0x1601) {
            super.setModule(body);
            return;
        }
        //补报车辆静态信息应答
        EnUpCtrlMsg19.writeSource(body, mainVehicleInfo);
        // CAR_INFO has no length prefix. It fills the rest of DATA_LENGTH.
        body.writeBytes(CoderUtil.GBKStringToBytes(JSON.parseObject(JSON.toJSONString(module), VehicleAddedAck.class).getCarInfo()));
    }
}
