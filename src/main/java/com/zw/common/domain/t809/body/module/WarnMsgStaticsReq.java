/*
 * Lombok bean of a statistics start and end time; equals ignores the empty MainModule base.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm statistics request (0x9406/0x9410) */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgStaticsReq extends MainModule {

    private Long startTime;
    private Long endTime;

}
