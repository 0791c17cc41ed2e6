/*
 * Lombok bean of the video answer's result and server ip and port; equals ignores the empty
 * MainModule base.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** Real-time video request answer (0x1801) */
@Data
@EqualsAndHashCode(callSuper = false)
public class RealVideoStartUpAck extends MainModule {

    private Integer result;
    private String serverIp;
    private Integer serverPort;

}
