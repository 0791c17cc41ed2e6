/*
 * Lombok bean that holds the list of parameter ids being requested.
 */
package com.zw.common.domain.t809.body.module.beijing;

import java.util.List;

import lombok.Data;

/** Terminal parameter request (0x9F03) */
@Data
public class DownTerminalSetsReq {

    private List<Integer> paramList;

}
