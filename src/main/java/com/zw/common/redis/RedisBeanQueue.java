package com.zw.common.redis;

import com.zw.common.redis.domain.RedisBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Values waiting to be written to Redis by the writer thread of {@link RedisHelper} */
public class RedisBeanQueue {

    /**
     * Unbounded, so offer always returns true and beans pile up while the writer stalls or stops.
     */
    static final BlockingQueue<RedisBean> QUEUE = new LinkedBlockingQueue<>();

    public static boolean putRedisBean(RedisBean redisBean) {
        return QUEUE.offer(redisBean);
    }
}
