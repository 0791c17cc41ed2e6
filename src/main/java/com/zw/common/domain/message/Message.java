package com.zw.common.domain.message;

import lombok.Data;

/** F3 message: a description and the data it carries */
@Data
public class Message {

    /**
     * data is an Object; whoever reads it must know its type.
     */
    private MsgDesc desc;
    private Object data;

}
