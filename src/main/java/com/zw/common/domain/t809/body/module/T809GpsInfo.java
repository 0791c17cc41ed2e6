/*
 * Lombok bean that wraps a single VehicleGps position for the real-time report.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Real-time position (0x1202) */
@Data
public class T809GpsInfo {

    private VehicleGps gps;

}
