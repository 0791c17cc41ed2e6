/*
 * Plain Lombok bean of the report fields; unlike LoginAck, it does not implement the T809MsgBody
 * marker.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

/** Link and position report (0x1102) */
@Data
public class UpManageMsgRsp {

    private Integer dataType;
    private Integer dataLength;
    private String platformId;
    private Long startTime;
    private Long endTime;
    private Integer loseDymamicSum;
    private Integer disconnectNum;
    private Integer disconnectTime;

}
