package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Prebuilt bytes sent as they are (0x1607/0x1608) */
@Data
public class UpInfo {

    /**
     * Bytes go out unchanged, so they must already hold the finished body.
     */
    private byte[] bytes;

}
