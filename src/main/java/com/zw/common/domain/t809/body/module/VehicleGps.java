package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Vehicle position: time in UTC seconds, degrees, km/h, km; the platform ids and alarms of the 2019 block */
@Data
public class VehicleGps {

    private Integer encrypt;
    private Long gpsTime;
    private Double longitude;
    private Double latitude;
    private Integer speed;
    private Integer recorderSpeed;
    private Long mileage;
    private Integer direction;
    private Integer altitude;
    /**
     * Long, so all 32 unsigned bits of status and alarm fit.
     */
    private Long status;
    private Long alarm;
    /**
     * Three platform and alarm pairs; pairs not given stay null.
     */
    private String platformId1;
    private Long alarm1;
    private String platformId2;
    private Long alarm2;
    private String platformId3;
    private Long alarm3;

}
