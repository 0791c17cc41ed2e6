package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Alarm file upload request (0x9F01) */
@Data
public class DownAlarmFileReq {

    /**
     * fileId is a String; typeCode is boxed and null until set.
     */
    private Integer typeCode;
    private String fileId;

}
