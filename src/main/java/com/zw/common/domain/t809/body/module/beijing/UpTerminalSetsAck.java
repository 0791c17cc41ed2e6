/*
 * Lombok bean that carries the answered parameters as a list of AlarmParamSafe entries.
 */
package com.zw.common.domain.t809.body.module.beijing;

import com.zw.common.domain.t808.body.version19.beijing.AlarmParamSafe;

import java.util.List;

import lombok.Data;

/** Terminal parameter answer (0x1F03) */
@Data
public class UpTerminalSetsAck {

    private List<AlarmParamSafe> paramList;

}
