/*
 * Plain bean under the T809MsgBody marker; data is typed Object, so any module bean or JSON value
 * can be attached to it.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Vehicle message received on the slave link */
@Data
public class BranchVehicleInfo implements T809MsgBody {

    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private Object data;
    private Integer sourceDataType;
    private Integer sourceMsgSn;

}
