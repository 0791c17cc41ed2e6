package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Slave link connect or logout request (0x9001, 0x9003) */
@Data
public class DownConnectReq implements T809MsgBody {

    /**
     * Long, not Integer, so any unsigned 32-bit verify code fits.
     */
    private Long verifyCode;

}
