package com.zw.common.redis.domain;

import lombok.AllArgsConstructor;
import lombok.Data;

/** One value to write to Redis: key, value and db */
@Data
@AllArgsConstructor
public class RedisBean {

    private String key;
    private String value;
    /**
     * Database index the value goes to, as in the db numbers noted in RedisKeyVariable.
     */
    private int db;
}
