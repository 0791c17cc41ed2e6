/*
 * Lombok bean of the source type and serial, a result, and the certificate as text.
 */
package com.zw.common.domain.t809.body.module.beijing;

import lombok.Data;

/** Digital certificate answer (0x9F05) */
@Data
public class DownDigitalCertificateAck {

    private Integer sourceDataType;
    private Integer sourceMsgSN;
    private Integer result;
    private String cert;

}
