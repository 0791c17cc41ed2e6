package com.zw.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Decimal arithmetic */
public class MathExtend {

    /** value / divisor rounded half up to scale places */
    public static double divide(long value, double divisor, int scale) {
        // Example: 31234567 / 1000000.0 at scale 6 gives 31.234567. A divisor of 0 throws
        // ArithmeticException.
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
