/*
 * Sends F3's 0x1200 vehicle commands through the running gateway and checks what the superior peer
 * receives on the main link, along with the state the gateway keeps. That state covers location
 * counts, exchange vehicles, the driver and waybill maps, serial numbers and the frame cache. One
 * test sends positions while the main link is down and sees them flushed later as 0x1203 history,
 * then sends a 0x14000 batch that replays each inner message as its own frame. The send and next
 * helpers fix the head serial at 7 and check msgId 0x1200 and the data type at body offset 22;
 * other offsets count from the plate header.
 */
package com.zw.eureka809;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.config.SystemConfig;
import com.zw.common.redis.RedisKeyVariable;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.ExchangeManager;
import com.zw.eureka809.manager.T809MsgUpManager;
import com.zw.eureka809.support.SuperiorPeer;
import com.zw.eureka809.support.SuperiorPeer.Frame;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** F3's 0x1200 vehicle messages and the 0x14000 batch, as the superior platform receives them */
class F3VehicleMessageTest extends F3TestBase {

    /**
     * Start and end one hour apart in epoch seconds; 0x1207 writes them as two longs after the
     * plate header.
     */
    private static final Map<String, Long> TIMES = Map.of("startTime", 1700000000L, "endTime", 1700003600L);

    @Autowired
    private ExchangeManager exchangeManager;

    @Autowired
    private SystemConfig systemConfig;

    @Test
    void positionIsEncodedForTheProtocolOfThePlatform() throws Exception {
        try (SuperiorPeer p2011 = loggedIn(0); SuperiorPeer p2019 = loggedIn(100)) {
            send(p2011.platId, 0x1202, position(116.5));
            Frame f = next(p2011, 0x1202);
            // 22-byte head, 28-byte plate header, 36-byte GNSS block and 2-byte CRC.
            assertEquals(22 + 28 + 36 + 2, f.raw.length);
            assertEquals("A12345", str(f.body, 0, 21));
            assertEquals(2, f.body.getByte(21)); // F3's yellow 1 is 2
            assertEquals(36, f.body.getInt(24));
            // Longitude then latitude, each in millionths of a degree.
            assertEquals(116500000, f.body.getInt(36));
            assertEquals(39500000, f.body.getInt(40));
            JSONObject yesterday = new JSONObject();
            yesterday.put("beginTime", System.currentTimeMillis() / 1000 - 86400);
            yesterday.put("count", 5);
            // A count whose beginTime is a day old, so the next 2019 position restarts it at 1
            // instead of adding to 5.
            SystemCache.LOCATION_COUNT_MAP.put(p2019.platId, yesterday);
            send(p2019.platId, 0x1202, position(116.5));
            f = next(p2019, 0x1202);
            assertEquals(1, SystemCache.LOCATION_COUNT_MAP.get(p2019.platId).getIntValue("count")); // a new day
            // 2019 payload 78 = encrypt 1 + length 4 + 28-byte position + three 15-byte platform
            // slots.
            assertEquals(30 + 28 + 78 + 2, f.raw.length);
            assertEquals(78, f.body.getInt(24));
            // No mileage or recorder speed was sent, so the position has no extras after its 28
            // bytes.
            assertEquals(28, f.body.getInt(29)); // JT/T 808 position
            // The position starts at 33 and alarm and status take 8 bytes; latitude comes before
            // longitude here, the reverse of 2011.
            assertEquals(39500000, f.body.getInt(41));
            assertEquals(116500000, f.body.getInt(45));
            // Slot 1 at 28 + 1 + 4 + 28 = 61 carries the platform id.
            assertEquals("13000000001", str(f.body, 61, 11));
        }
    }

    @Test
    void exchangeVehicleIsAddedAndRemoved() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            // Starting inactive shows that 0x1207 itself activates the exchange manager.
            exchangeManager.setActive(false);
            send(peer.platId, 0x1207, TIMES);
            // End time at 36, after the 28-byte header and the start time.
            assertEquals(1700003600L, next(peer, 0x1207).body.getLong(36));
            assertTrue(exchangeManager.isActive());
            assertEquals(0x1207, exchangeManager.getExchangeInfos().get("A12345-1").getDataType());
            send(peer.platId, 0x1208, null);
            // 0x1208 has an empty payload and removes the vehicle's entry.
            assertEquals(0, next(peer, 0x1208).body.getInt(24));
            assertFalse(exchangeManager.getExchangeInfos().containsKey("A12345-1"));
        }
    }

    @Test
    void driverAndWaybillAreKeptAndDriverRequestCarriesItsSource() throws Exception {
        // The maps are static and outlive a test, so they are cleared first.
        T809MsgUpManager.t809DriverInfoMap.remove("A12345");
        T809MsgUpManager.electronicWaybillMap.remove("A12345");
        try (SuperiorPeer peer = loggedIn(100)) {
            Map<String, Object> driver = Map.of("driverName", "Li", "validDate", 1700000000L);
            send(peer.platId, 0x120C, driver);
            next(peer, 0x120C);
            // 0x120C keeps the driver by plate.
            assertEquals("Li", T809MsgUpManager.t809DriverInfoMap.get("A12345").getDriverName());
            send(peer.platId, 0x120D, Map.of("ewaybillLength", 5, "ewaybillInfo", "bill1"));
            Frame f = next(peer, 0x120D);
            assertEquals("bill1", T809MsgUpManager.electronicWaybillMap.get("A12345").getEwaybillInfo());
            // Waybill length at 28 precedes the text at 32.
            assertEquals(5, f.body.getInt(28));
            assertEquals("bill1", str(f.body, 32, 5));
            // 0x120A's body starts with the source data type and serial given as extra pairs, then
            // a 16-byte driver name at 34.
            send(peer.platId, 0x120A, driver, "sourceDataType", 0x920A, "sourceMsgSn", 55);
            f = next(peer, 0x120A);
            assertEquals(0x920A, f.body.getUnsignedShort(28));
            assertEquals(55, f.body.getInt(30));
            assertEquals("Li", str(f.body, 34, 16));
        }
    }

    @Test
    void positionsKeptWhileMainLinkIsDownAreSentAsHistoryAndBatchIsSent() throws Exception {
        // This peer is not logged in yet, so positions sent now are kept by the gateway.
        try (SuperiorPeer peer = new SuperiorPeer(false)) {
            String platId = configurePlatform(0, peer.port(), SuperiorPeer.freePort());
            for (int i = 1; i <= 6; i++) {
                // Six positions of one vehicle, longitudes 111 to 116.
                send(platId, 0x1202, position(110 + i));
            }
            JSONObject other = vehicle(0x1202, position(120)); // another vehicle: a 0x1203 of its own
            // Colour 2 makes a distinct vehicle and is written as 3.
            other.put("vehicleColor", 2);
            command(0x1200, platId, t809(0x1200, 7, other));
            // Login sends only 0x1001; the kept positions wait for F3's 0x1203.
            command(0x1001, platId, t809(0, 0, null));
            assertEquals(0x1001, peer.nextMain().msgId);
            send(platId, 0x1203, null);
            Frame f = next(peer, 0x1203);
            // A count byte then five 36-byte GNSS blocks; the sixth follows in a frame of its own,
            // so one vehicle's six positions split 5 + 1, oldest first.
            assertEquals(1 + 5 * 36, f.body.getInt(24));
            assertEquals(5, f.body.getByte(28));
            // First block's longitude at 28 + 1 + 8 = 37.
            assertEquals(111000000, f.body.getInt(37));
            f = next(peer, 0x1203);
            assertEquals(1, f.body.getByte(28));
            assertEquals(116000000, f.body.getInt(37));
            f = next(peer, 0x1203);
            // Colour byte at 21 is 3 for F3's colour 2.
            assertEquals(3, f.body.getByte(21));
            assertEquals(120000000, f.body.getInt(37));
            JSONArray batch = new JSONArray();
            for (int sn = 8; sn <= 9; sn++) {
                // Serials 8 and 9 carry longitudes 117 and 118.
                batch.add(t809(0x1200, sn, vehicle(0x1202, position(109 + sn))));
            }
            // 0x14000 carries a JSON array; each element goes out as its own 0x1202 frame, in
            // array order.
            command(0x14000, platId, batch);
            assertEquals(117000000, next(peer, 0x1202).body.getInt(36));
            assertEquals(118000000, next(peer, 0x1202).body.getInt(36));
        }
    }

    @Test
    void serialNumbersCountOnFromRedisKeepF3sForPositionsAndFramesAreStored() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            String id = peer.platId;
            // Redis holds 41 as the last serial for data type 4615, which is 0x1207.
            redisHelper.set(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_MSGSN, id, 0x1207),
                    "{\"dataType\":4615,\"plateId\":\"" + id + "\",\"msgSn\":41,\"time\":1700000000}", 5);
            send(id, 0x1207, TIMES);
            // The gateway counts on from the stored serial instead of using F3's 7, then from its
            // own last one.
            assertEquals(42, next(peer, 0x1207).msgSn);
            send(id, 0x1207, TIMES);
            assertEquals(43, next(peer, 0x1207).msgSn);
            // With frame storage off, the frame is not cached under its platform, data type and
            // serial key.
            assertNull(SystemCache.PLATE_DATA_TYPE_MSG_SN_MAP.get(id + "_4615_43"));
            // Storage is a shared config flag, turned off again in finally so other tests still
            // see it off.
            systemConfig.setStorage809Cache(true);
            try {
                send(id, 0x1202, position(116.5));
                Frame f = next(peer, 0x1202);
                // A 0x1202 keeps F3's head serial 7 rather than a counted one.
                assertEquals(7, f.msgSn);
                // Cached under platform, 4610 (0x1202) and serial 7 as the escaped wire frame with
                // both flags.
                byte[] kept = SystemCache.PLATE_DATA_TYPE_MSG_SN_MAP.get(id + "_4610_7");
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Skips both flags and undoes each escape: 5A 02 and 5E 02 give 5A and 5E, 5A 01
                // gives 5B and 5E 01 gives 5D, the inverse of the escaping CodecRulesTest checks.
                for (int i = 1; i < kept.length - 1; i++) {
                    int b = kept[i];
                    content.write(b != 0x5A && b != 0x5E || kept[++i] == 2 ? b : b == 0x5A ? 0x5B : 0x5D);
                }
                // The peer's raw frame holds neither flags nor escapes, so the unescaped cache
                // must equal it byte for byte.
                assertArrayEquals(f.raw, content.toByteArray());
            } finally {
                systemConfig.setStorage809Cache(false);
            }
        }
    }

    /** F3's 0x1200 command of this data type, head serial 7 */
    private void send(String platId, int dataType, Object data, Object... desc) throws Exception {
        command(0x1200, platId, t809(0x1200, 7, vehicle(dataType, data)), desc);
    }

    /** The next main-link frame, checked to be 0x1200 of this data type */
    private static Frame next(SuperiorPeer peer, int dataType) throws InterruptedException {
        Frame f = peer.nextMain();
        assertEquals(0x1200, f.msgId);
        // The data type sits at 22, after the 21-byte plate and the colour byte.
        assertEquals(dataType, f.body.getUnsignedShort(22));
        return f;
    }
}
