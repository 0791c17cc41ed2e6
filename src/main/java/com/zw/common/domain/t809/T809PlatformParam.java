package com.zw.common.domain.t809;

import lombok.Data;

/** Settings of one superior platform, kept by F3 in Redis as JSON */
@Data
public class T809PlatformParam {

    /**
     * Filled from JSON in Redis; a key missing there leaves its field null.
     */
    private String id;
    private String platformId;
    private Integer centerId;
    private String ip;
    private Integer port;
    private Long userId;
    private String password;
    private String downLinkIp;
    private Integer downLinkPort;
    private Integer protocolType;
    private Long m1;
    private Long ia1;
    private Long ic1;
    private String authorizeCode1;
    private String authorizeCode2;

}
