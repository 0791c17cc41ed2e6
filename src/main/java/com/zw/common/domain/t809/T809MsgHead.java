package com.zw.common.domain.t809;

import lombok.Data;

/** JT/T 809 head, with the platform it belongs to */
@Data
public class T809MsgHead {

    private Integer msgLength;
    private Integer msgSN;
    private Integer msgID;
    private Integer msgGNSSCenterId;
    /**
     * New heads start with flag 0 and key 0, never null.
     */
    private Integer encryptFlag = 0;
    private Long encryptKey = 0L;
    /** UTC seconds (2019 head) */
    private Long time;
    /** F3's id of the platform */
    private String platId;
    private String serverIp;
    private Integer protocolType;

    /**
     * Null stays null; 4097 gives "0x1001", at least four uppercase digits.
     */
    public String getMsgIdHex() {
        return msgID == null ? null : String.format("0x%04X", msgID);
    }
}
