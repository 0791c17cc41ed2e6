package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Alarm file upload answer (0x9F02) */
@Data
public class DownAlarmFileAck {

    private Integer sourceDataType;
    /**
     * Named sourceMsgSN with a capital N, unlike sourceMsgSn elsewhere.
     */
    private Integer sourceMsgSN;
    private Integer status;

}
