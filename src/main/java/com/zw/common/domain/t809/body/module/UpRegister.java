/*
 * Lombok bean of the terminal's producer, model type, IMEI, terminal id and SIM code, all as
 * strings.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Vehicle registration (0x1201) */
@Data
public class UpRegister {

    private String producerId;
    private String terminalModelType;
    private String imei;
    private String terminalId;
    private String terminalSimcode;

}
