package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Alarm warning of 2011 (0x9402/0x9403): adds the alarm source */
@Data
@EqualsAndHashCode(callSuper = true)
public class ReadyWarn2011 extends ReadyWarn {

    /**
     * Equality includes the ReadyWarn fields, since callSuper is true.
     */
    private Integer warnSrc;

}
