package com.zw.common.domain.t809.body.module;

import lombok.Data;

/**
 * Alarm answer: 0x1401 (2011: SUPERVISION_ID, RESULT), 0x1403 (2011: INFO_ID, RESULT);
 * the 2019 0x1401/0x1411/0x1412 carry only the result after the source fields
 */
@Data
public class WarnMsgAck {

    /**
     * Only the fields a given answer carries are set; the rest stay null.
     */
    private Long supervisionId;
    private Long infoId;
    private Integer result;

}
