package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm report of 2011 (0x1402): the 0x9402 fields plus INFO_ID */
@Data
@EqualsAndHashCode(callSuper = true)
public class WarnAdptInfo2011 extends ReadyWarn2011 {

    /**
     * Long id; the 0x1403 answer returns it in WarnMsgAck.infoId.
     */
    private Long infoId;

}
