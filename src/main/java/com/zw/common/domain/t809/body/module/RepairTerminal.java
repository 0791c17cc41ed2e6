/*
 * Lombok bean of a terminal's producer, model, id, transport enterprise, repartTime,
 * repartFinishTime and fault type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Terminal repair report (0x1211/0x1212) */
@Data
public class RepairTerminal {

    private String producer;
    private String terminalModel;
    private String terminalId;
    private String transportationEnterprises;
    private Long repartTime;
    private Long repartFinishTime;
    private Integer faultType;

}
