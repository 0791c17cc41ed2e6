package com.zw.eureka809.cache;

import com.zw.common.utils.T809ConstantUtil;

/**
 * Plate colours of F3 and of JT/T 809.
 * <pre>
 * F3     JT/T 809
 * 0      1  blue
 * 1      2  yellow
 * 2      3  black
 * 3      4  white
 * 4      5  green (2019 protocol types; 9 on the others)
 * 9      9  other (every colour not listed)
 * </pre>
 */
public class VehicleColorUtil {

    /** JT/T 809 colour of each F3 colour 0..4 */
    private static final int[] T809_COLORS = {1, 2, 3, 4, 5};

    private static final int OTHER = 9;

    public static Integer t809ColorToPlatColor(Integer protocolType, int color) {
        // JT/T 809 colours 1..5 map back to F3 0..4 for every protocol type, and anything else
        // gives 9. protocolType is not read.
        return color >= 1 && color <= T809_COLORS.length ? color - 1 : OTHER;
    }

    public static int platColorToT809Color(Integer protocolType, Integer color) {
        // Null, negative or above 4 gives 9.
        if (color == null || color < 0 || color >= T809_COLORS.length) {
            return OTHER;
        }
        int t809Color = T809_COLORS[color];
        // Green (5) is kept only for 2019 protocol types; the others get 9.
        return t809Color == 5 && !T809ConstantUtil.get2019ProtocolType(protocolType) ? OTHER : t809Color;
    }
}
