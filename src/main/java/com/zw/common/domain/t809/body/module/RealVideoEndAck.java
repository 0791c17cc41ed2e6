package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Real-time video end answer (0x1802) */
@Data
public class RealVideoEndAck {

    /**
     * The only field, null until set.
     */
    private Integer result;

}
