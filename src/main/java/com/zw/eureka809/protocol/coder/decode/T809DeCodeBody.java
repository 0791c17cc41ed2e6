package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgBody;

/** Decoder of one JT/T 809 body */
public interface T809DeCodeBody {

    /**
     * Returns the body that the implementation decoded from the buffer when it was constructed.
     */
    T809MsgBody getMsgBody();
}
