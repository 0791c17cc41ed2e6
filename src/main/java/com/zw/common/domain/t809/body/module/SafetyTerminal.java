/*
 * Lombok bean of one safety terminal: producer, model, ids, installer and contact, serial number,
 * hardware and software versions, enterprise, VIN, three timestamps held as Long, and a compliance
 * value.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Safety terminal information (0x1240, 0x1210) */
@Data
public class SafetyTerminal {

    private String producer;
    private String terminalModel;
    private String terminalId;
    private String installCompany;
    private String contacts;
    private String telephone;
    private String terminalSerialNumber;
    private String hardwareVersionNumber;
    private String softwareVersionNumber;
    private String transportationEnterprises;
    private String vin;
    private Long installTime;
    private Long manufactureTime;
    private Long inspectionTime;
    private Integer complianceRequirements;

}
