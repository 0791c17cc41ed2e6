package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download request answer (0x1B01) */
@Data
public class DownLoadMsgStartUpAck {

    /**
     * sessionId is the one later download messages carry.
     */
    private Integer result;
    private Integer sessionId;

}
