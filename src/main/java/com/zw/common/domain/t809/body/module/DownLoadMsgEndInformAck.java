package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download finished notice answer (0x9B02) */
@Data
public class DownLoadMsgEndInformAck {

    /**
     * sessionId echoes the one from the 0x1B02 notice.
     */
    private Integer result;
    private Integer sessionId;

}
