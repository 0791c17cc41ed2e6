package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/** Video resource list answer (0x1902) */
@Data
public class RealVideoFileListReqAck {

    private Integer result;
    /**
     * Same FileList entries as 0x1901; may be null until set.
     */
    private List<FileList> fileList;

}
