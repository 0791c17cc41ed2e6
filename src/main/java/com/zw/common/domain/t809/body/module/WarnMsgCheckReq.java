/*
 * Lombok bean of a warning type and time; equals ignores the empty MainModule base.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm check request (0x9405) */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgCheckReq extends MainModule {

    private Integer warnType;
    private Long warnTime;

}
