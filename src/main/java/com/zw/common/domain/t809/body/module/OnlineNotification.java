/*
 * Lombok bean of an online status and its time, plus the driver's name, id and license.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Online and offline notice (0x1290) */
@Data
public class OnlineNotification {

    private Integer status;
    private Long onlineTime;
    private String driverName;
    private String driverId;
    private String license;

}
