/*
 * Plain Lombok bean of the login answer's result and verify code.
 */
package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import lombok.Data;

/** Login answer (0x1002) */
@Data
public class LoginAck implements T809MsgBody {

    private Integer result;
    private Long verifyCode;

}
