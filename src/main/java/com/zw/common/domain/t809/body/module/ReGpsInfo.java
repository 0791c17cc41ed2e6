/*
 * Lombok bean of a gnssCnt count and a list of VehicleGps positions.
 */
package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/** Batch of positions (0x1203/0x9203) */
@Data
public class ReGpsInfo {

    private Integer gnssCnt;
    private List<VehicleGps> gpsList;

}
