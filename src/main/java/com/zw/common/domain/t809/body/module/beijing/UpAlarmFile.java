/*
 * Lombok bean of a server status, URL type and file URL, plus a username and password.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Alarm file upload answer (0x1F01) */
@Data
public class UpAlarmFile {

    private Integer serverStatus;
    private Integer urlType;
    private String fileUrl;
    private String username;
    private String password;

}
