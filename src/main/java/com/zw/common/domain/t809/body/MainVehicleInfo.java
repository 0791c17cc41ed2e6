package com.zw.common.domain.t809.body;

import lombok.Data;

/** Vehicle message sent on the main link */
@Data
public class MainVehicleInfo {

    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private Object data;
    private Integer sourceDataType;
    private Integer sourceMsgSn;

}
