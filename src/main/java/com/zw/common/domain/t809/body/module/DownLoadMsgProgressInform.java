/*
 * Lombok bean that pairs a download session id with its percent value.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download progress (0x1B04) */
@Data
public class DownLoadMsgProgressInform {

    private Integer percent;
    private Integer sessionId;

}
