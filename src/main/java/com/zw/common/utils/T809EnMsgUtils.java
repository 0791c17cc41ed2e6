/*
 * Decodes and encodes the JT/T 809 vehicle position blocks to and from VehicleGps, and parses the
 * 2011 static information text. The 2019 writer builds the JT/T 808 position in a scratch buffer
 * so that its length can be written first. The 2011 pair uses a fixed 36-byte layout. On the wire,
 * times are UTC+8 wall time; in VehicleGps they are UTC seconds.
 */
package com.zw.common.utils;

import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.module.VehicleGps;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Vehicle position blocks of JT/T 809: the 2011 block (36 bytes) and the 2019 block (JT/T 808
 * position inside, then three platform ids with their alarms), and the 2011 static information
 * text.
 */
public class T809EnMsgUtils {

    /** JT/T 808 extra item: mileage, 1/10 km */
    private static final int EXTRA_MILEAGE = 0x01;

    /** JT/T 808 extra item: tachograph speed, 1/10 km/h */
    private static final int EXTRA_RECORDER_SPEED = 0x03;

    /**
     * Reads the 2019 block: the encrypt flag, a 4-byte length, that many bytes of JT/T 808
     * position, then three 11-byte ASCII platform ids, each followed by a 4-byte alarm.
     */
    public static VehicleGps getVesion2019Gps(ByteBuf in) {
        VehicleGps gps = new VehicleGps();
        gps.setEncrypt(CoderUtil.getByte(in));
        int length = CoderUtil.getInt(in);
        // Reading from a slice keeps the extra items inside the declared length, so the platform
        // ids after it start at the right offset whatever extras the position carries.
        ByteBuf data = in.readSlice(length);
        gps.setAlarm(data.readUnsignedInt());
        gps.setStatus(data.readUnsignedInt());
        gps.setLatitude(MathExtend.divide(data.readUnsignedInt(), 1000000.0, 6));
        gps.setLongitude(MathExtend.divide(data.readUnsignedInt(), 1000000.0, 6));
        gps.setAltitude(CoderUtil.getShort(data));
        // The wire speed is in 1/10 km/h, and integer division drops the fraction, so 605 becomes
        // 60.
        gps.setSpeed(CoderUtil.getShort(data) / 10);
        gps.setDirection(CoderUtil.getShort(data));
        gps.setGpsTime(CoderUtil.getTime(data));
        // Each extra item needs at least an id byte and a length byte.
        while (data.readableBytes() >= 2) {
            int id = CoderUtil.getByte(data);
            // The declared item length is clamped to what is left, so a truncated item is read
            // short and then fails the size checks below.
            ByteBuf value = data.readSlice(Math.min(CoderUtil.getByte(data), data.readableBytes()));
            if (id == EXTRA_MILEAGE && value.readableBytes() == 4) {
                // Only a 4-byte mileage item is used, and 12345 tenths of a km gives 1234; unknown
                // ids are skipped.
                gps.setMileage(value.readUnsignedInt() / 10);
            } else if (id == EXTRA_RECORDER_SPEED && value.readableBytes() == 2) {
                gps.setRecorderSpeed(value.readUnsignedShort() / 10);
            }
        }
        gps.setPlatformId1(CoderUtil.getASCIIString(in, 11));
        gps.setAlarm1(in.readUnsignedInt());
        gps.setPlatformId2(CoderUtil.getASCIIString(in, 11));
        gps.setAlarm2(in.readUnsignedInt());
        gps.setPlatformId3(CoderUtil.getASCIIString(in, 11));
        gps.setAlarm3(in.readUnsignedInt());
        return gps;
    }

    /** Writes the 2019 block; the first platform id is this platform's when the position has none */
    public static void setVesion2019Gps(VehicleGps gps, ByteBuf out, T809PlatformParam platformParam) {
        ByteBuf data = Unpooled.buffer(40);
        data.writeInt((int) number(gps.getAlarm()));
        data.writeInt((int) number(gps.getStatus()));
        data.writeInt(degrees(gps.getLatitude()));
        data.writeInt(degrees(gps.getLongitude()));
        data.writeShort((int) number(gps.getAltitude()));
        data.writeShort((int) number(gps.getSpeed()) * 10);
        data.writeShort((int) number(gps.getDirection()));
        long time = gps.getGpsTime() == null ? SystemTimeClock.nowSecondTimestamp() : gps.getGpsTime();
        // UTC seconds become UTC+8 wall time packed as 12 BCD digits; for example, 0 seconds gives
        // 700101080000.
        data.writeBytes(CoderUtil.stringToBcd(String.format("%ty%<tm%<td%<tH%<tM%<tS",
                LocalDateTime.ofEpochSecond(time, 0, CoderUtil.BCD_ZONE)), 6));
        if (gps.getMileage() != null) {
            // Mileage and recorder speed go back to tenths as items 0x01 (4 bytes) and 0x03 (2
            // bytes), so getVesion2019Gps reads them again.
            data.writeByte(EXTRA_MILEAGE).writeByte(4).writeInt((int) (gps.getMileage() * 10));
        }
        if (gps.getRecorderSpeed() != null) {
            data.writeByte(EXTRA_RECORDER_SPEED).writeByte(2).writeShort(gps.getRecorderSpeed() * 10);
        }
        out.writeByte((int) number(gps.getEncrypt()));
        // The length counts the position bytes: 28 without extras, 34 with mileage, 38 with both.
        out.writeInt(data.readableBytes());
        out.writeBytes(data);
        data.release();
        // platformParam is read only when the position has no first platform id.
        String platformId1 = gps.getPlatformId1() == null ? platformParam.getPlatformId() : gps.getPlatformId1();
        // Each id takes exactly 11 bytes, cut or padded with 0x00; a null id gives 11 zero bytes.
        out.writeBytes(CoderUtil.ASCIIToBytesByLen(platformId1, 11));
        out.writeInt((int) number(gps.getAlarm1()));
        out.writeBytes(CoderUtil.ASCIIToBytesByLen(gps.getPlatformId2(), 11));
        out.writeInt((int) number(gps.getAlarm2()));
        out.writeBytes(CoderUtil.ASCIIToBytesByLen(gps.getPlatformId3(), 11));
        out.writeInt((int) number(gps.getAlarm3()));
    }

    /** The 36-byte block of JT/T 809-2011 */
    public static VehicleGps getVesion2011Gps(ByteBuf in) {
        VehicleGps gps = new VehicleGps();
        gps.setEncrypt(CoderUtil.getByte(in));
        // The 2011 date is day, month, then a 2-byte year, followed by hour, minute and second,
        // taken as UTC+8.
        int day = CoderUtil.getByte(in);
        int month = CoderUtil.getByte(in);
        int year = CoderUtil.getShort(in);
        LocalDateTime time = LocalDateTime.of(year, month, day, CoderUtil.getByte(in), CoderUtil.getByte(in), CoderUtil.getByte(in));
        gps.setGpsTime(time.toEpochSecond(CoderUtil.BCD_ZONE));
        // Here longitude comes before latitude, and speed, recorder speed and mileage are taken as
        // they stand, without dividing by 10.
        gps.setLongitude(MathExtend.divide(in.readUnsignedInt(), 1000000.0, 6));
        gps.setLatitude(MathExtend.divide(in.readUnsignedInt(), 1000000.0, 6));
        gps.setSpeed(CoderUtil.getShort(in));
        gps.setRecorderSpeed(CoderUtil.getShort(in));
        gps.setMileage(in.readUnsignedInt());
        gps.setDirection(CoderUtil.getShort(in));
        gps.setAltitude(CoderUtil.getShort(in));
        gps.setStatus(in.readUnsignedInt());
        gps.setAlarm(in.readUnsignedInt());
        return gps;
    }

    /**
     * Writes the 36-byte 2011 block in the order getVesion2011Gps reads it; a missing time becomes
     * the current time.
     */
    public static void setVesion2011Gps(VehicleGps gps, ByteBuf out) {
        long seconds = gps.getGpsTime() == null ? SystemTimeClock.nowSecondTimestamp() : gps.getGpsTime();
        ZonedDateTime time = Instant.ofEpochSecond(seconds).atZone(CoderUtil.BCD_ZONE);
        out.writeByte((int) number(gps.getEncrypt()));
        out.writeByte(time.getDayOfMonth());
        out.writeByte(time.getMonthValue());
        out.writeShort(time.getYear());
        out.writeByte(time.getHour());
        out.writeByte(time.getMinute());
        out.writeByte(time.getSecond());
        out.writeInt(degrees(gps.getLongitude()));
        out.writeInt(degrees(gps.getLatitude()));
        out.writeShort((int) number(gps.getSpeed()));
        out.writeShort((int) number(gps.getRecorderSpeed()));
        out.writeInt((int) number(gps.getMileage()));
        out.writeShort((int) number(gps.getDirection()));
        out.writeShort((int) number(gps.getAltitude()));
        out.writeInt((int) number(gps.getStatus()));
        out.writeInt((int) number(gps.getAlarm()));
    }

    /** The static information text of 2011 ({@code KEY:=value;KEY:=value}) as a map */
    public static Map<String, String> getVehicleInfo(String str) {
        Map<String, String> info = new LinkedHashMap<>();
        for (String item : str.split(";")) {
            int index = item.indexOf(":=");
            // Items without := or with it at the start are skipped, and a repeated key keeps its
            // last value; VIN:=ABC;COLOR:=1 gives VIN=ABC, COLOR=1.
            if (index > 0) {
                info.put(item.substring(0, index).trim(), item.substring(index + 2));
            }
        }
        return info;
    }

    private static long number(Number value) {
        return value == null ? 0 : value.longValue();
    }

    private static int degrees(Double value) {
        // Converts degrees to millionths, rounded: 116.3971284 gives 116397128, and null gives 0.
        return value == null ? 0 : (int) Math.round(value * 1000000);
    }
}
