package com.zw.common.domain.t809.body;

import lombok.Data;

/** Serial number notice of the lower platform (0x1103): the latest serial sent of one message type */
@Data
public class UpManageMsgSnInform {

    private String platformId;
    /** Message (or sub business) type the serial belongs to */
    private Integer msgType;
    /**
     * Long serial, so an unsigned 32-bit value fits without wrapping.
     */
    private Long msgSn;
    /** UTC seconds */
    private Long time;

}
