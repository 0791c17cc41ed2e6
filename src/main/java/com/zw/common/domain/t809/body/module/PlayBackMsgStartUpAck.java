/*
 * Lombok bean of the playback answer's result and server ip and port; equals ignores the empty
 * MainModule base.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Playback request answer (0x1A01) */
@Data
@EqualsAndHashCode(callSuper = false)
public class PlayBackMsgStartUpAck extends MainModule {

    private Integer result;
    private String serverIp;
    private Integer serverPort;

}
