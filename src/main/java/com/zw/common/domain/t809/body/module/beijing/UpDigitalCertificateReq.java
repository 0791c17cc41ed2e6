package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Digital certificate request (0x1F05) */
@Data
public class UpDigitalCertificateReq {

    /**
     * Request data as a String; null until set.
     */
    private String data;

}
