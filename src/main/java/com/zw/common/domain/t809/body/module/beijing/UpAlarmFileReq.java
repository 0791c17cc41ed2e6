/*
 * Lombok bean of an alarm id, file id, URL type and file URL, plus a username and password.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Alarm file information (0x1F02) */
@Data
public class UpAlarmFileReq {

    private Integer alarmId;
    private String fileId;
    private Integer urlType;
    private String fileUrl;
    private String username;
    private String password;

}
