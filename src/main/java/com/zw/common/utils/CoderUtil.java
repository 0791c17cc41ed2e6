package com.zw.common.utils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

/**
 * Reads and writes the fields of JT/T 809 and JT/T 808 bodies: big-endian numbers, fixed-width
 * GBK or ASCII text padded with 0x00, and BCD.
 */
public class CoderUtil {

    /**
     * Looked up by name, so the JVM must provide GBK or this class fails to load.
     */
    public static final Charset GBK = Charset.forName("GBK");

    /** Time zone of the BCD times of JT/T 808 and JT/T 1078 */
    public static final ZoneOffset BCD_ZONE = ZoneOffset.ofHours(8);

    /**
     * Two-digit year: parsing gives years 2000 to 2099 only.
     */
    private static final DateTimeFormatter BCD_TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    public static int getByte(ByteBuf in) {
        return in.readUnsignedByte();
    }

    public static int getShort(ByteBuf in) {
        return in.readUnsignedShort();
    }

    /**
     * Signed, unlike getByte and getShort: 0xFFFFFFFF comes back as -1.
     */
    public static Integer getInt(ByteBuf in) {
        return in.readInt();
    }

    public static long getLong(ByteBuf in) {
        return in.readLong();
    }

    /** A 6-byte BCD time (yyMMddHHmmss, UTC+8) as UTC seconds */
    public static Long getTime(ByteBuf in) {
        // Time fields are read as UTC+8, so 08:00 on the wire is 00:00 UTC: 8 × 3600 seconds less
        // than reading them as UTC.
        return LocalDateTime.parse(getBcdString(in, 6), BCD_TIME).toEpochSecond(BCD_ZONE);
    }

    public static String getGBKString(ByteBuf in, int len) {
        return trimZero(readBytes(in, len), GBK);
    }

    /** Text that is ASCII or GBK; GBK reads both */
    public static String getGbkOrAsciiStringBy(ByteBuf in, int len) {
        return getGBKString(in, len);
    }

    public static String getASCIIString(ByteBuf in, int len) {
        return trimZero(readBytes(in, len), StandardCharsets.US_ASCII);
    }

    /** BCD digits as text */
    public static String getBcdString(ByteBuf in, int len) {
        StringBuilder sb = new StringBuilder();
        for (byte b : readBytes(in, len)) {
            sb.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return sb.toString();
    }

    /** A BCD time (yyMMddHHmmss) as yyyy-MM-dd HH:mm:ss */
    public static String getBCDDate(ByteBuf in, int len) {
        String s = getBcdString(in, len);
        // Needs at least 6 bytes (12 digits) or substring throws; digits past the twelfth are
        // ignored.
        return String.format("20%s-%s-%s %s:%s:%s", s.substring(0, 2), s.substring(2, 4), s.substring(4, 6),
                s.substring(6, 8), s.substring(8, 10), s.substring(10, 12));
    }

    /** A plate number in its 21-byte GBK field */
    public static byte[] GBKVehicleNoToBytes(String vehicleNo) {
        return GBKStringToBytesByLen(vehicleNo, 21);
    }

    public static byte[] ASCIIToBytesByLen(String str, int len) {
        // Longer text is cut to len bytes and shorter text is padded with 0x00, so the field
        // always has exactly len bytes.
        return Arrays.copyOf(ASCIIToBytes(str), len);
    }

    public static byte[] GBKStringToBytesByLen(String str, int len) {
        return Arrays.copyOf(GBKStringToBytes(str), len);
    }

    public static byte[] GBKStringToBytes(String str) {
        // Null becomes an empty array, so the ByLen forms write len zero bytes for it.
        return str == null ? new byte[0] : str.getBytes(GBK);
    }

    public static byte[] ASCIIToBytes(String str) {
        return str == null ? new byte[0] : str.getBytes(StandardCharsets.US_ASCII);
    }

    /** Digits packed two to a byte, padded on the left with 0 to len bytes */
    public static byte[] stringToBcd(String str, int len) {
        String digits = str == null ? "" : str;
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < len * 2; i++) {
            sb.append('0');
        }
        sb.append(digits);
        // Keeps the last len*2 digits, so a longer string loses its leading digits. Example: "123"
        // with len 2 becomes "0123" and then 0x01 0x23.
        String padded = sb.substring(sb.length() - len * 2);
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((Character.digit(padded.charAt(2 * i), 16) << 4) | Character.digit(padded.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    public static String getHexBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masked to 0..255 so each byte gives exactly two hex digits.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** GBK text of the bytes */
    public static String getStringByBytes(byte[] bytes) {
        return new String(bytes, GBK);
    }

    /** CRC-16/CCITT (poly 0x1021, init 0xFFFF) of length bytes from index */
    public static int crc16(ByteBuf buf, int index, int length) {
        // Uses getByte, so the buffer's reader index does not move. The check value for the ASCII
        // text "123456789" is 0x29B1.
        int crc = 0xFFFF;
        for (int i = index; i < index + length; i++) {
            crc ^= (buf.getByte(i) & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // The left shifts let crc grow past 16 bits; only the low 16 bits are the result.
        return crc & 0xFFFF;
    }

    private static byte[] readBytes(ByteBuf in, int len) {
        byte[] bytes = new byte[len];
        // Throws IndexOutOfBoundsException when fewer than len bytes are readable.
        in.readBytes(bytes);
        return bytes;
    }

    private static String trimZero(byte[] bytes, Charset charset) {
        int end = bytes.length;
        // Only trailing 0x00 bytes are dropped here. trim then also removes leading and trailing
        // spaces and control characters.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, charset).trim();
    }
}
