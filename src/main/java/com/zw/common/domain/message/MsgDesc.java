package com.zw.common.domain.message;

import lombok.Data;

/** Description of an F3 message; toDevice marks a message meant for the vehicle terminal */
@Data
public class MsgDesc {

    private Integer msgID;
    private String t809PlatId;
    private Integer sourceDataType;
    private Integer sourceMsgSn;
    /**
     * Boxed Boolean: null is not false, so test with Boolean.TRUE.equals.
     */
    private Boolean toDevice;

}
