package com.zw.common.utils;

import java.util.Set;

/** Protocol types of the platforms */
public class T809ConstantUtil {

    /** Protocol types that speak JT/T 809-2019 */
    private static final Set<Integer> PROTOCOL_TYPES_2019 = Set.of(27, 100, 1011, 1012, 1013, 1091, 2302, 2601);

    public static boolean get2019ProtocolType(Integer protocolType) {
        // Null and every unlisted type count as 2011, as getVersion shows.
        return protocolType != null && PROTOCOL_TYPES_2019.contains(protocolType);
    }

    /** Head version (2011 or 2019) of a protocol type */
    public static int getVersion(Integer protocolType) {
        return get2019ProtocolType(protocolType) ? 2019 : 2011;
    }
}
