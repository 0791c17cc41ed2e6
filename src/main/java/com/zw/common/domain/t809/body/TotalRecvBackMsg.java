/*
 * Bean of a received position count with its start and end times, marked T809MsgBody.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Count of received positions (0x9101) */
@Data
public class TotalRecvBackMsg implements T809MsgBody {

    private Long dynamicInfoTotal;
    private Long startTime;
    private Long endTime;

}
