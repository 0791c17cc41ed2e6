package com.zw.common.domain.t809.body.module;

import java.util.List;

import lombok.Data;

/** Video file list (0x1901) */
@Data
public class FileListMsg {

    /**
     * May be null until set; check before iterating.
     */
    private List<FileList> fileList;

}
