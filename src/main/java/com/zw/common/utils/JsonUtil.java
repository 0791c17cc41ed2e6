package com.zw.common.utils;

import com.alibaba.fastjson.JSON;

/** JSON helpers */
public class JsonUtil {

    /** A new object of the given class with the properties of {@code source} */
    public static <T> T cast(Object source, Class<T> clazz) {
        // Goes through JSON text: the new object gets the properties that fastjson writes for
        // source.
        return JSON.parseObject(JSON.toJSONString(source), clazz);
    }
}
