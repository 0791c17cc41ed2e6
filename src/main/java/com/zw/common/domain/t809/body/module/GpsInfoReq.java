package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Exchanged vehicle position (0x9202) */
@Data
public class GpsInfoReq {

    /**
     * The whole position is one VehicleGps, null until set.
     */
    private VehicleGps gps;

}
