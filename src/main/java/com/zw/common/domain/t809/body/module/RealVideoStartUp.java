/*
 * Lombok bean of a channel, media type, authorization code and a VehicleGps position.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Real-time video request (0x9801) */
@Data
public class RealVideoStartUp {

    private Integer channelId;
    private Integer avitemType;
    private String authorizeCode;
    private VehicleGps gnssData;

}
