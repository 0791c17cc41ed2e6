package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Exchange vehicle answer (0x9207-0x9209, 0x9605-0x9607) */
@Data
public class ExchangeVehicleAck {

    /**
     * The source fields name the request this answer refers to.
     */
    private Integer sourceDataType;
    private Integer sourceMsgSn;
    private Integer result;

}
