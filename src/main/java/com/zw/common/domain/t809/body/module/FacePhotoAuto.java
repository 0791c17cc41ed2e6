/*
 * Lombok bean of the driver's identity fields, a photo type and the raw photo bytes.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Driver photo (0x1241/0x1242) */
@Data
public class FacePhotoAuto {

    private String driver;
    private String driverNo;
    private String qualificationCode;
    private Integer photoType;
    private byte[] photo;

}
