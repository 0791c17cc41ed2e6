/*
 * Lombok bean of one alarm warning: platform, type, three times, plate and color, covered
 * platform, line id, and text with its length. ReadyWarn2011 extends it.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm warning (0x9402/0x9403) */
@Data
@EqualsAndHashCode(callSuper = false)
public class ReadyWarn extends MainModule {

    private String platformId;
    private Integer warnType;
    private Long warnTime;
    private Long startTime;
    private Long endTime;
    private String vehicleNo;
    private Integer vehicleColor;
    private String coverPlatformId;
    private Integer drvLineId;
    private Integer warnLength;
    private String warnContent;

}
