package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Link close notice (0x1008, 0x9008) */
@Data
public class CloseLinkInform implements T809MsgBody {

    /**
     * Boxed reason code, so it may be null until set.
     */
    private Integer reasonCode;

}
