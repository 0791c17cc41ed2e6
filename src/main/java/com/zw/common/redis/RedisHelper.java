/*
 * Reads and writes Redis through a Jedis pool in a db picked per call, and drains RedisBeanQueue
 * in the background. init builds the pool from host and port, then starts a daemon writer thread.
 * That thread takes each queued RedisBean and stores it with set until the pool is closed. Every
 * method borrows a connection, selects the db, runs one command or scan, and returns the
 * connection through try-with-resources.
 */
package com.zw.common.redis;

import com.zw.common.redis.domain.RedisBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/** Redis access on Jedis; each call selects the db it is given */
@Component
public class RedisHelper {

    private static final Logger log = LoggerFactory.getLogger(RedisHelper.class);

    @Value("${redis.host:127.0.0.1}")
    private String host;

    @Value("${redis.port:6379}")
    private int port;

    private JedisPool pool;

    @PostConstruct
    public void init() {
        // The pool must exist before the writer starts, because the writer's loop reads
        // pool.isClosed().
        pool = new JedisPool(host, port);
        Thread writer = new Thread(this::writeQueue, "redis-bean-writer");
        // The thread is a daemon, so a writer blocked in take does not keep the JVM alive at
        // shutdown.
        writer.setDaemon(true);
        writer.start();
    }

    @PreDestroy
    public void close() {
        pool.close();
    }

    /** Writes each bean put on {@link RedisBeanQueue} */
    private void writeQueue() {
        // The closed check runs only before each take. A take that is still blocked when close
        // runs keeps waiting until the next bean arrives.
        while (!pool.isClosed()) {
            try {
                RedisBean bean = RedisBeanQueue.QUEUE.take();
                set(bean.getKey(), bean.getValue(), bean.getDb());
            } catch (InterruptedException e) {
                // An interrupt ends the writer; any beans still queued stay in QUEUE and are not
                // written.
                return;
            } catch (Exception e) {
                // Any other failure, such as a Redis error, is logged and that bean is dropped, so
                // one failed write does not stop the loop.
                log.error("redis写入异常", e);
            }
        }
    }

    /**
     * Returns null when the key does not exist in the selected db.
     */
    public String get(String key, int db) {
        try (Jedis jedis = pool.getResource()) {
            // select applies to the borrowed connection, so it is issued before the command on
            // every call.
            jedis.select(db);
            return jedis.get(key);
        }
    }

    public void set(String key, String value, int db) {
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            jedis.set(key, value);
        }
    }

    public Set<String> scanKeys(String pattern, int count, int db) {
        Set<String> keys = new HashSet<>();
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            ScanParams params = new ScanParams().match(pattern).count(count);
            String cursor = ScanParams.SCAN_POINTER_START;
            // SCAN repeats until the cursor comes back to the start pointer. count is only a
            // per-round hint, and the set removes keys that SCAN returns more than once.
            do {
                ScanResult<String> result = jedis.scan(cursor, params);
                keys.addAll(result.getResult());
                cursor = result.getCursor();
            } while (!ScanParams.SCAN_POINTER_START.equals(cursor));
        }
        return keys;
    }

    public List<String> getList(Set<String> keys, int db) {
        // Empty input returns an empty list without borrowing a connection, because MGET needs at
        // least one key.
        if (keys.isEmpty()) {
            return new ArrayList<>();
        }
        try (Jedis jedis = pool.getResource()) {
            jedis.select(db);
            // Values follow the order of keys.toArray, with null for each missing key; to pair
            // values with keys, iterate the same unchanged set again.
            return jedis.mget(keys.toArray(new String[0]));
        }
    }
}
