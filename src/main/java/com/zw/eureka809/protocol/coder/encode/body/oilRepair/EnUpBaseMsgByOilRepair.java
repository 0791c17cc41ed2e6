package com.zw.eureka809.protocol.coder.encode.body.oilRepair;

import com.zw.common.domain.t809.T809Message;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;

/** Platform information exchange (0x1300) of the oil-repair variant: the 2011 layout, body encrypted by toBuf */
public class EnUpBaseMsgByOilRepair extends EnExchange {

    /**
     * There is no platform parameter, since the exchange layout does not use one.
     */
    public EnUpBaseMsgByOilRepair(T809Message msg) {
        super(msg);
    }
}
