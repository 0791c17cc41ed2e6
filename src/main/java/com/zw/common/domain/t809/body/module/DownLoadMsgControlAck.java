package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download control answer (0x1B03) */
@Data
public class DownLoadMsgControlAck {

    /**
     * Boxed result; null until set.
     */
    private Integer result;

}
