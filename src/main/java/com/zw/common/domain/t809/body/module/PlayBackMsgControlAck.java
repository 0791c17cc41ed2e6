package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Playback control answer (0x1A02) */
@Data
public class PlayBackMsgControlAck {

    /**
     * Only a result, boxed and null until set.
     */
    private Integer result;

}
