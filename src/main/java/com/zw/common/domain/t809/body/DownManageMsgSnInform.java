package com.zw.common.domain.t809.body;

import com.zw.common.domain.t809.T809MsgBody;

import java.util.List;

import lombok.Data;

/** Message serial number notice of the superior platform (0x9103, 2019) */
@Data
public class DownManageMsgSnInform implements T809MsgBody {

    private Integer dataType;
    private Integer dataLength;
    /**
     * count is kept apart from snList, so keep it equal to snList's size.
     */
    private Integer count;
    private List<SnInfo> snList;

    /** Last serial number sent for one data type */
    @Data
    public static class SnInfo {

        private Integer dataType;
        private Long msgSn;
        private Long time;

    }

}
