/*
 * Lombok bean that holds only the listen request's telephone number, monitorTel.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Listen request (0x9501) */
@Data
public class MonitorReq {

    private String monitorTel;

}
