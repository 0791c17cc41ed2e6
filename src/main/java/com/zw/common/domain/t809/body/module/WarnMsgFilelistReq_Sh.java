package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm file list request with plate (0x9421) */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgFilelistReq_Sh extends MainModule {

    /**
     * Same String infoId as 0x9404, plus the plate number and color.
     */
    private String infoId;
    private String vehicleNo;
    private Integer vehicleColor;

}
