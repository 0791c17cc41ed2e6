package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Driver information request (0x920A) */
@Data
public class ReportDriverInfo {

    /**
     * Single boxed flag; null until set.
     */
    private Integer flag;

}
