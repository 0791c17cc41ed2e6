/*
 * Lombok bean of the source data type and serial, a result, and the reasion text.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Registration answer (0x9201, 0x9210) */
@Data
public class RegisterAck {

    private Integer sourceDataType;
    private Integer sourceMsgSn;
    private Integer result;
    private String reasion;

}
