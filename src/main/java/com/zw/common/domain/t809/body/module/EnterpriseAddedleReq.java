/*
 * Lombok bean of the enterprise text and its length field, enterpriseLegth.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Enterprise information request (0x9602) */
@Data
public class EnterpriseAddedleReq {

    private Integer enterpriseLegth;
    private String enterprise;

}
