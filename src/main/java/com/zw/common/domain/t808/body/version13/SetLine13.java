/*
 * Lombok bean of one line setting; the turn point parameters stay an untyped fastjson JSONArray
 * next to the swervePortSum field.
 */
package com.zw.common.domain.t808.body.version13;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

/** Line setting (JT/T 808 0x8606) */
@Data
public class SetLine13 {

    private Integer lineID;
    private Integer lineParam;
    private String startTime;
    private String endTime;
    private Integer swervePortSum;
    private JSONArray swervePortParams;
    private Integer nameLen;
    private String name;

}
