package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Control answer: 0x1501, 0x1505 (RESULT) and 0x1503 (2011: MSG_ID, RESULT) */
@Data
public class CtrlMsgAck {

    /**
     * Left null for the answers that carry only RESULT.
     */
    private Long msgId;
    private Integer result;

}
