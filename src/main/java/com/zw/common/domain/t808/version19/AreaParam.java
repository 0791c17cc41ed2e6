package com.zw.common.domain.t808.version19;

import com.zw.common.domain.t808.body.version13.SetLine13;

import lombok.Data;

/** Area or line parameter */
@Data
public class AreaParam {

    /**
     * Null until set, so readers must check it before use.
     */
    private SetLine13 line;

}
