package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Exchange start request (0x9205) */
@Data
public class StartExchange {

    /**
     * Boxed reason code; null until set.
     */
    private Integer reasonCode;

}
