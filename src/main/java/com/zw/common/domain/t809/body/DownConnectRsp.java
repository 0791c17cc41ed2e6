package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Slave link connect answer (0x9002) */
@Data
public class DownConnectRsp implements T809MsgBody {

    /**
     * Null until set; unboxing it unset throws NullPointerException.
     */
    private Integer result;

}
