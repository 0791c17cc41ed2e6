package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Real-time video control (0x9802) */
@Data
public class RealVideoMsg {

    /**
     * Boxed channel and type; both null until set.
     */
    private Integer channelId;
    private Integer avitemType;

}
