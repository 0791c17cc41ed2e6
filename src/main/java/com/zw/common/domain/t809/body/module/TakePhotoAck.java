/*
 * Lombok bean of an answer flag, a VehicleGps position, lens, size, type and the photo bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Photo answer (0x1502) */
@Data
public class TakePhotoAck {

    private Integer photoRspFlag;
    private VehicleGps gps;
    private Integer lensId;
    private Integer sizeType;
    private Integer type;
    private byte[] photo;

}
