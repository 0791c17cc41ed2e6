/*
 * Holds in-memory state for the 809 link in static fields: the last message sequence number issued
 * per platform and sub-business data type, cached 809 message bodies, per-plate daily location
 * upload counters, and the latest 1078 serial number per platform. getDataTypeMaxMsgSn hands out
 * the next sequence number, reading memory first and Redis second. setDataTypeMsgSn writes each
 * new value to memory and queues it for Redis under a key built from the platform id and data
 * type. getMsgSnsByplateId reloads those Redis records into memory.
 */
package com.zw.eureka809.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.zw.common.config.SystemConfig;
import com.zw.common.redis.RedisBeanQueue;
import com.zw.common.redis.RedisHelper;
import com.zw.common.redis.RedisKeyVariable;
import com.zw.common.redis.domain.RedisBean;
import com.zw.common.utils.DateTimeUtil;
import com.zw.common.utils.SystemTimeClock;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SystemCache {

    private static final Logger logger = LoggerFactory.getLogger(SystemCache.class);

    @Autowired
    private RedisHelper redisHelper;

    @Autowired
    private SystemConfig systemConfig;

    /** 位置信息上传计数 */
    public static Map<String, JSONObject> LOCATION_COUNT_MAP = new ConcurrentHashMap<>();

    /**
     * Maps platform id to data type to a JSON record with dataType, plateId, msgSn and time; msgSn
     * is the last number handed out, so the next caller gets it plus one.
     */
    public static Map<String, Map<Integer, JSONObject>> T809_DATA_TYPE_MSG_SN_MAP = new ConcurrentHashMap<>();

    /** 记录北标协议最后一条消息的serialNo */
    public static Cache<String, Integer> BJ_SN_1078 = Caffeine.newBuilder()
            // 设置最大缓存个数1000
            .maximumSize(1000)
            // 设置访问缓存后10分钟过期
            .expireAfterAccess(10, TimeUnit.MINUTES)
            // 构建cache实例
            .build();

    /**
     * 809的消息体缓存
     * 存储方式：平台id_dataType_msgSn
     */
    public static Map<String, byte[]> PLATE_DATA_TYPE_MSG_SN_MAP = new ConcurrentHashMap<>();

    /**
     * The key joins the three values with underscores, so plate "P", data type 2 and msgSn 3 give
     * "P_2_3"; the result is null when nothing was stored under that key.
     */
    public byte[] getPlateDataTypeMsgSn(String plateId, Integer dataType, Integer msgSn) {
        String key = plateId + "_" + dataType + "_" + msgSn;
        return PLATE_DATA_TYPE_MSG_SN_MAP.get(key);
    }

    public void setPlateDataTypeMsgSn(String plateId, Integer dataType, Integer msgSn, byte[] bytes) {
        String key = plateId + "_" + dataType + "_" + msgSn;
        // Bodies are kept only while the storage flag in SystemConfig is on; otherwise the call
        // does nothing. This class never removes entries.
        if (systemConfig.isStorage809Cache()) {
            PLATE_DATA_TYPE_MSG_SN_MAP.put(key, bytes);
        }
    }

    public void setDataTypeMsgSn(String plateId, int dataType, Integer msgSn, Long time) {
        // A null time aborts before anything is written to memory or Redis, so the previous number
        // stays current.
        if (null == time) {
            logger.info("{}设置子业务类型:{};消息编号：{}；失败，未设置系统时间", plateId, dataType, msgSn);
            return;
        }
        // An existing record for the same data type is replaced, not merged.
        Map<Integer, JSONObject> msgSnMap = T809_DATA_TYPE_MSG_SN_MAP.computeIfAbsent(plateId,
                key -> new ConcurrentHashMap<>(80));
        JSONObject json = new JSONObject();
        json.put("dataType", dataType);
        json.put("plateId", plateId);
        json.put("msgSn", msgSn);
        json.put("time", time);

        msgSnMap.put(dataType, json);

        // The same JSON is queued under the Redis key that getDataTypeMaxMsgSn falls back to, so
        // the number can be restored when memory has no entry.
        String redisKey = String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, plateId, dataType);
        RedisBeanQueue.putRedisBean(new RedisBean(redisKey, json.toJSONString(), 5));
    }

    /**
     * 获取该消息对应子业务类型最新的消息编号
     */
    public synchronized Integer getDataTypeMaxMsgSn(String plateId, int dataType, Long time) {
        // The method is synchronized so two callers cannot read the same stored number and both
        // issue its successor.
        Map<Integer, JSONObject> msgSnMap = T809_DATA_TYPE_MSG_SN_MAP.get(plateId);
        Integer msgSn = 0;
        if (msgSnMap != null && msgSnMap.containsKey(dataType)) {
            msgSn = msgSnMap.get(dataType).getInteger("msgSn");
            // A stored Integer.MAX_VALUE wraps to 0; otherwise a stored 7 yields 8, which is saved
            // before it is returned.
            if (msgSn >= Integer.MAX_VALUE) {
                msgSn = 0;
                setDataTypeMsgSn(plateId, dataType, msgSn, time);
                return msgSn;
            }
            msgSn += 1;
            setDataTypeMsgSn(plateId, dataType, msgSn, time);
            return msgSn;
        } else {
            // With no memory record the last number comes from Redis: a blank value starts the
            // sequence at 0, and a stored msgSn of 41 yields 42.
            String redisStr = redisHelper.get(
                    String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, plateId, dataType), 5);
            if (StringUtils.isBlank(redisStr)) {
                setDataTypeMsgSn(plateId, dataType, msgSn, time);
                return msgSn;
            }
            JSONObject jsonObject = JSON.parseObject(redisStr);
            msgSn = jsonObject.getInteger("msgSn") + 1;
            if (msgSn >= Integer.MAX_VALUE) {
                msgSn = 0;
            }
            setDataTypeMsgSn(plateId, dataType, msgSn, time);
            return msgSn;
        }
    }

    /**
     * 获取该消息对应子业务类型最新的消息编号
     */
    public JSONObject getDataTypeMaxMsgSnNotSet(String plateId, int dataType) {
        Map<Integer, JSONObject> msgSnMap = T809_DATA_TYPE_MSG_SN_MAP.get(plateId);
        if (msgSnMap != null && msgSnMap.containsKey(dataType)) {
            return msgSnMap.get(dataType);
        }
        return null;
    }

    public static void addLoncationCount(String plateId) {
        JSONObject json = LOCATION_COUNT_MAP.get(plateId);
        Long nowTime = System.currentTimeMillis() / 1000;
        if (json == null) {
            json = new JSONObject();
            json.put("beginTime", nowTime);
            json.put("count", 0);
        }

        // When DateTimeUtil.isToday rejects the stored beginTime, the window restarts at now with
        // count 0 before this upload is added.
        if (!DateTimeUtil.isToday(json.getLong("beginTime"))) {
            json.put("beginTime", nowTime);
            json.put("count", 0);
        }

        int count = json.getIntValue("count");
        // A count already at Integer.MAX_VALUE restarts, so the stored value becomes 1.
        if (count >= Integer.MAX_VALUE) {
            count = 0;
        }

        json.put("count", count + 1);
        json.put("plateId", plateId);
        LOCATION_COUNT_MAP.put(plateId, json);
    }

    /**
     * Only stamps lastTime and plateId on an existing record, keeping its count and beginTime; a
     * new record starts with count 0.
     */
    public static void initLoncationCount(String plateId) {
        JSONObject json = LOCATION_COUNT_MAP.get(plateId);
        if (json == null) {
            json = new JSONObject();
            json.put("beginTime", SystemTimeClock.nowSecondTimestamp());
            json.put("count", 0);
        }
        json.put("lastTime", SystemTimeClock.nowSecondTimestamp());
        json.put("plateId", plateId);
        LOCATION_COUNT_MAP.put(plateId, json);
    }

    public void getMsgSnsByplateId(String plateId) {
        final Set<String> keys = redisHelper.scanKeys(String.format(
                RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN_ALL, plateId), 255, 5);
        if (keys == null || keys.size() == 0) {
            return;
        }
        // Records for data types 5122, 5123 and 4610 are left out, so their numbers are not
        // restored here.
        keys.remove(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, plateId, 5122));
        keys.remove(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, plateId, 5123));
        keys.remove(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, plateId, 4610));
        List<String> list = redisHelper.getList(keys, 5);
        for (String str : list) {
            JSONObject json = JSONObject.parseObject(str);
            JSONObject oldMsgSn = getDataTypeMaxMsgSnNotSet(plateId, json.getInteger("dataType"));
            // The Redis value is applied unless memory holds a larger number: memory 10 with Redis
            // 12 restores 12, memory 15 with Redis 12 keeps 15. Restored records are queued back
            // to Redis, and one with no time is skipped by setDataTypeMsgSn.
            if (oldMsgSn == null || oldMsgSn.getInteger("msgSn") <= json.getInteger("msgSn")) {
                setDataTypeMsgSn(plateId, json.getInteger("dataType"), json.getInteger("msgSn"), json.getLong("time"));
            }
        }
    }

    public void record1078SN(String platformId, Integer msgSN) {
        BJ_SN_1078.put(platformId, msgSN);
    }

    /**
     * The cache keeps at most 1000 platforms and drops an entry ten minutes after its last access,
     * so a platform recorded earlier can return null.
     */
    public Integer get1078SN(String platformId) {
        return BJ_SN_1078.getIfPresent(platformId);
    }
}
