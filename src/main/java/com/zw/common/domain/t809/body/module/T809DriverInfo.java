/*
 * Lombok bean of a driver's name, id, licence, organization, mobile, valid date and drilerFace
 * value.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Driver information (0x120A/0x120C) */
@Data
public class T809DriverInfo {

    private String driverName;
    private String driverId;
    private String licence;
    private String orgName;
    private String mobile;
    private Long validDate;
    private Integer drilerFace;

}
