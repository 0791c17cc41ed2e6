package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Exchange request times (0x1207/0x1209) */
@Data
public class ExchangeVehicleReq {

    /**
     * Start and end as Long; their order is not checked here.
     */
    private Long startTime;
    private Long endTime;

}
