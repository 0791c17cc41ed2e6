package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm file list request (0x9404) */
@Data
@EqualsAndHashCode(callSuper = false)
public class WarnMsgFilelistReq extends MainModule {

    /**
     * A String here, unlike the Long infoId of WarnAdptInfo2011.
     */
    private String infoId;

}
