package com.zw.common.domain.t809;

import lombok.Data;

/** JT/T 809 message: head and body; the body is any bean or, when read from F3's JSON, a JSONObject */
@Data
public class T809Message {

    private T809MsgHead msgHead;
    /**
     * Check the body's class before casting: either a bean or a JSONObject.
     */
    private Object msgBody;

}
