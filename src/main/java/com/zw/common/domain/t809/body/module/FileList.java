/*
 * Lombok bean of one file's channel, time range, alarm type, media, stream and storage types, and
 * its size.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** One recorded video file */
@Data
public class FileList {

    private Integer channelId;
    private Long startTime;
    private Long endTime;
    private Long alarmType;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private Integer fileSize;

}
