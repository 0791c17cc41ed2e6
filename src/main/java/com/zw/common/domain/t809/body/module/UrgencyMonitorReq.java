/*
 * Lombok bean of the access details: authenicationCode, access point, user name and password,
 * server ip, TCP and UDP ports, and end time.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Emergency access request (0x9505) */
@Data
public class UrgencyMonitorReq {

    private String authenicationCode;
    private String accessPointName;
    private String userName;
    private String passWord;
    private String serverIp;
    private Integer tcpPort;
    private Integer udpPort;
    private Long endTime;

}
