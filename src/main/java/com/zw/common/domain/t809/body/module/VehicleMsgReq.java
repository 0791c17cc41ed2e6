/*
 * Lombok bean of a priority, a length and text; VehicleMsgReq2011 adds a sequence.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Text message request (0x9503) */
@Data
public class VehicleMsgReq {

    private Integer msgPriority;
    private Integer msgLength;
    private String msgContent;

}
