package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Exchange closed notice (0x9206) */
@Data
public class CloseExchange {

    /**
     * Boxed reason code; stays null until set.
     */
    private Integer reasonCode;

}
