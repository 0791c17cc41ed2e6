/*
 * Lombok bean of the finished download's result and session id, plus a server address, login
 * details and a file path.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Download finished notice (0x1B02) */
@Data
public class DownLoadMsgEndInform {

    private Integer result;
    private Integer sessionId;
    private String serverIp;
    private Integer tcpPort;
    private String userName;
    private String password;
    private String filePath;

}
