package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Video file list answer (0x9901) */
@Data
public class FileListMsgAck {

    private Integer result;
    /**
     * itemNumber is set separately; keep it equal to the files reported.
     */
    private Integer itemNumber;

}
