package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Request for the link and position report (0x9102) */
@Data
public class DownManageMsgReq implements T809MsgBody {

    /**
     * Start and end as Long; nothing here checks their order.
     */
    private Long startTime;
    private Long endTime;

}
