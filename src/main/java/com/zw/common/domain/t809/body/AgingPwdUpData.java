package com.zw.common.domain.t809.body;

import lombok.Data;

/** Authorization codes of the platform (0x1700/0x1701) */
@Data
public class AgingPwdUpData {

    private Integer dataType;
    /**
     * dataLength is not computed here; the builder must set it.
     */
    private Integer dataLength;
    private String platformId;
    private String authorizeCode1;
    private String authorizeCode2;

}
