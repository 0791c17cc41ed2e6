/*
 * Lombok bean of a supervision request: platform, warning time, source data type and serial, end
 * time, level, supervisor and contacts. SupervisionReq2011 adds more fields.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm supervision request (0x9401) */
@Data
@EqualsAndHashCode(callSuper = false)
public class SupervisionReq extends MainModule {

    private String platformId;
    private Long warnTime;
    private Integer dataType;
    private Integer msgSn;
    private Long supervisionEndTime;
    private Integer supervisionLevel;
    private String supervisor;
    private String supervisionTel;
    private String supervisionEmal;

}
