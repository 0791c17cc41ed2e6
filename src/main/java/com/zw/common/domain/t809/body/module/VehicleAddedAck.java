package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Static vehicle information answer (0x1601): CAR_INFO text ({@code KEY:=value;...}) */
@Data
public class VehicleAddedAck {

    /**
     * "A:=1;B:=2" holds two pairs: split on ';' then on ':='.
     */
    private String carInfo;

}
