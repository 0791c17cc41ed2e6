/*
 * Lombok bean that pairs a download session id with a control type.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download control (0x9B03) */
@Data
public class DownLoadMsgControl {

    private Integer sessionId;
    private Integer type;

}
