package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/** Conversions for logs and bit fields */
public class ConverUtil {

    /** Hex of the readable bytes, without moving the reader index */
    public static String getHexBuf(ByteBuf buf) {
        // Upper case, to match CoderUtil.getHexBytes.
        return ByteBufUtil.hexDump(buf).toUpperCase();
    }

    public static String getHexBytes(byte[] bytes) {
        return CoderUtil.getHexBytes(bytes);
    }

    /** Bit {@code index} of {@code value}, 0 or 1 */
    public static int binaryIntegerWithOne(int value, int index) {
        // Example: value 6 (binary 110) gives 1 at index 1 and 0 at index 0.
        return (value >> index) & 1;
    }
}
