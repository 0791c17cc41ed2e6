/*
 * Lombok bean of the lens id and picture size being requested.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Photo request (0x9502) */
@Data
public class TakePhotosReq {

    private Integer lensId;
    private Integer size;

}
