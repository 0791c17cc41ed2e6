package com.zw.eureka809;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.support.GatewayTestBase;

import io.netty.buffer.ByteBuf;

import java.util.Map;

/** Helpers of the F3 command tests */
abstract class F3TestBase extends GatewayTestBase {

    /** 0x1202 data: a position at this longitude, latitude 39.5 */
    static JSONObject position(double longitude) {
        // The encoders write the coordinates as degrees times 10^6, so 116.5 becomes 116500000 and
        // 39.5 becomes 39500000.
        JSONObject gps = new JSONObject();
        gps.put("longitude", longitude);
        gps.put("latitude", 39.5);
        gps.put("gpsTime", 1700000000L);
        return new JSONObject(Map.of("gps", gps));
    }

    /** ASCII text of a fixed-width field, 0x00 trimmed */
    static String str(ByteBuf buf, int index, int length) {
        return CoderUtil.getASCIIString(buf.slice(index, length), length);
    }
}
