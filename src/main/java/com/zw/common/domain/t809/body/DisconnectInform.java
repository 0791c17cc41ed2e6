package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Link broken notice (0x1007, 0x9007) */
@Data
public class DisconnectInform implements T809MsgBody {

    /**
     * Boxed; unboxing an unset error code throws NullPointerException.
     */
    private Integer errorCode;

}
