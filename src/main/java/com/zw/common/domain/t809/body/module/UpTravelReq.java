/*
 * Lombok bean of a begin and end time, a command type and a protocol type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Travel record request (0x9504) */
@Data
public class UpTravelReq {

    private Long beginTime;
    private Long endTime;
    private Integer commandType;
    private Integer protocolType;

}
