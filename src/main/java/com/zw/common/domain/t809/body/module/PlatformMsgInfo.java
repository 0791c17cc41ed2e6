package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Platform query or platform message and their answers (0x9301/0x9302, 0x1301/0x1302) */
@Data
public class PlatformMsgInfo {

    private Integer objectType;
    private String objectId;
    private Long infoId;
    /**
     * infoLength is not derived from infoContent; set both together.
     */
    private Integer infoLength;
    private String infoContent;

}
