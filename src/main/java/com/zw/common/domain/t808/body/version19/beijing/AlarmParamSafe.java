/*
 * Plain Lombok bean of one alarm id's level, volume, broadcast, recording, photo and threshold
 * settings; every field is a boxed Integer, so an unset value stays null.
 */
package com.zw.common.domain.t808.body.version19.beijing;

import lombok.Data;

/** Active safety alarm parameter of one alarm id */
@Data
public class AlarmParamSafe {

    private Integer id;
    private Integer level;
    private Integer alarmVolume;
    private Integer voiceBroadcast;
    private Integer videoTime;
    private Integer videoResolution;
    private Integer cameraNum;
    private Integer cameraResolution;
    private Integer cameraTime;
    private Integer inhibitThreshold;
    private Integer speedThreshold;
    private Integer durationThreshold;

}
