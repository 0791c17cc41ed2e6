package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Video query, playback or download request (0x9902, 0x9A01, 0x9B01) */
@Data
public class VideoInfo {

    private Integer channelId;
    private Long startTime;
    private Long endTime;
    private Long alarmType;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    /**
     * One bean for three requests; fields a request lacks stay null.
     */
    private String authorizeCode;
    private VehicleGps gnssData;

}
