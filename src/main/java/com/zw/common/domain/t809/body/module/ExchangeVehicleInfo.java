package com.zw.common.domain.t809.body.module;

import java.util.Map;

import lombok.Data;

/** Static information of an exchanged vehicle (0x9204) */
@Data
public class ExchangeVehicleInfo {

    /**
     * Static data as string pairs; the map is null until set.
     */
    private Map<String, String> vehicleStatic;

}
