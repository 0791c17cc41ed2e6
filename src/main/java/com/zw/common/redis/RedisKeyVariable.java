package com.zw.common.redis;

/** Redis keys */
public class RedisKeyVariable {

    /** Last serial of one platform (%s) and data type (%d), db 5 */
    public static String SUPERIOR_809_PLATFORM_MSGSN = "superior_809_platform_msgsn_%s_%d";

    /** Pattern of every serial key of one platform (%s), db 5 */
    public static String SUPERIOR_809_PLATFORM_MSGSN_ALL = "superior_809_platform_msgsn_%s_*";

    /** Settings of one platform (%s = F3's id), JSON of T809PlatformParam, db 0 */
    public static String SUPERIOR_809_PLATFORM_PARAM = "superior_809_platform_param_%s";
}
