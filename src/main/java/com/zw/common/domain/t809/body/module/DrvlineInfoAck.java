/*
 * Lombok bean of a line id, a result, and reason text with its length.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Line information answer (0x920D) */
@Data
public class DrvlineInfoAck {

    private Integer lineID;
    private Integer result;
    private Integer reasonLength;
    private String reason;

}
