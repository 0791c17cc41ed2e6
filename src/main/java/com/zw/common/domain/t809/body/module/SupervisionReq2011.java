package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm supervision request of 2011 (0x9401): the fields 2011 has and SupervisionReq lacks */
@Data
@EqualsAndHashCode(callSuper = true)
public class SupervisionReq2011 extends SupervisionReq {

    private Integer warnSrc;
    private Integer warnType;
    /**
     * Long id; the 0x1401 answer returns it in WarnMsgAck.supervisionId.
     */
    private Long supervisionId;

}
