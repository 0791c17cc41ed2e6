package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Travel record answer (0x1504): the recorder's raw answer frame */
@Data
public class TravelDataAck {

    private Integer commandType;
    /**
     * Raw frame bytes; the getter returns this array itself.
     */
    private byte[] travelData;

}
