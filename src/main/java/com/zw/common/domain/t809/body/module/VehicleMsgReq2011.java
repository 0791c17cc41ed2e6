package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Text message request of 2011 (0x9503): adds MSG_SEQUENCE, which the 0x1503 answer returns */
@Data
@EqualsAndHashCode(callSuper = true)
public class VehicleMsgReq2011 extends VehicleMsgReq {

    /**
     * Long sequence; equality also covers the VehicleMsgReq fields through callSuper.
     */
    private Long msgSequence;

}
