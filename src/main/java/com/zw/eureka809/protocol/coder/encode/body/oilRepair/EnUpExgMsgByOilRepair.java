package com.zw.eureka809.protocol.coder.encode.body.oilRepair;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;

/** Vehicle dynamic information exchange (0x1200) of the oil-repair variant: the 2011 layout, body encrypted by toBuf */
public class EnUpExgMsgByOilRepair extends EnMainVehicleInfo {

    /**
     * The parameters are passed on because the inherited layout uses them for the colour code and
     * platform id.
     */
    public EnUpExgMsgByOilRepair(T809Message msg, T809PlatformParam param) {
        super(msg, param);
    }
}
