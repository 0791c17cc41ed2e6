/*
 * Drives the running gateway from the superior platform's side. Each test sets up links through
 * SuperiorPeer and the F3 commands of GatewayTestBase, sends slave-link frames built byte by byte,
 * then checks replies on either link and the Message objects recorded from the mocked F3 client.
 * Six of the eight tests start from loggedIn, which leaves both links authenticated and the record
 * cleared. The first two build the links by hand to reach failure states. Most bodies begin with
 * the prefix from veh, so recorded vehicleNo values compare against PLATE, and dev reads whether a
 * forwarded message was marked for a device.
 */
package com.zw.eureka809;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.config.VedioConfig;
import com.zw.common.domain.message.Message;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.protocol.coder.factory.T809BufferDecoder;
import com.zw.eureka809.support.GatewayTestBase;
import com.zw.eureka809.support.SuperiorPeer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Messages of the superior platform on the slave link, through the running gateway */
class SlaveLinkTest extends GatewayTestBase {

    private static final String PLATE = "京A12345";

    /**
     * copyOf pads the GBK bytes with zeros to the fixed 21-byte plate field: 京A12345 takes 8
     * bytes, followed by 13 zeros.
     */
    private static final byte[] PLATE_BYTES = Arrays.copyOf(PLATE.getBytes(CoderUtil.GBK), 21);

    @Autowired
    private VedioConfig vedioConfig;

    @Test
    void wrongVerifyCodeIsRefusedAndNextMessageClosesLink() throws Exception {
        try (SuperiorPeer peer = new SuperiorPeer(false)) {
            int down = SuperiorPeer.freePort();
            peer.platId = configurePlatform(0, peer.port(), down);
            command(0x0C03, peer.platId, t809(0, 0, null));
            command(0x1001, peer.platId, t809(0, 0, null));
            peer.nextMain();
            // Login answer: result byte 0, then 77 as the 4-byte verify code.
            peer.sendMain(0x1002, 1, 1001, new byte[] {0, 0, 0, 0, 77});
            // Waits until the login has reached F3, so it is processed before the slave link
            // connects.
            await(() -> !toF3(0x1002).isEmpty());
            peer.connectSlave(down);
            // Verify code 78 differs from the 77 given at login, and the test expects the 0x9002
            // answer to carry result 1.
            peer.sendSlave(0x9001, 1, 1001, new byte[] {0, 0, 0, 78});
            SuperiorPeer.Frame rsp = peer.nextSlave();
            assertEquals(0x9002, rsp.msgId);
            assertEquals(1, rsp.body.getByte(0));
            // 0x9005 before authentication: link invalidated, no 0x9006
            assertTrue(peer.slaveClosed());
            // Nothing may arrive on the slave link, not even a 0x9006 for the keep-alives that
            // slaveClosed wrote.
            assertNull(peer.slaveFrames.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    void frameForPlatformWithoutSlaveServerClosesChannel() throws Exception {
        try (SuperiorPeer stale = new SuperiorPeer(false); SuperiorPeer current = new SuperiorPeer(false)) {
            int down = SuperiorPeer.freePort();
            String platId = configurePlatform(0, stale.port(), down);
            command(0x0C03, platId, t809(0, 0, null));
            // Both peers connect to the same down-link port and send a zero verify code; only the
            // 0x9002 id of each answer is checked, not its result.
            for (SuperiorPeer p : List.of(stale, current)) {
                p.connectSlave(down);
                p.sendSlave(0x9001, 1, 1001, new byte[4]);
                assertEquals(0x9002, p.nextSlave().msgId);
            }
            // the server and its registered link (current) are closed; stale stays connected
            command(0x0D03, platId, t809(0, 0, null));
            // The keep-alives that slaveClosed writes from the stale peer must end with that
            // channel closed and no answer arriving.
            assertTrue(stale.slaveClosed());
            assertNull(stale.slaveFrames.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    void logoutDisconnectAndTotalGoToF3() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            // 0x9007 with a one-byte body, 2, which F3 receives as errorCode.
            peer.sendSlave(0x9007, 2, 1001, new byte[] {2});
            // 0x9101 body: the 4-byte total 300 followed by two 8-byte values, 10 and 20.
            send(peer, 0x9101, Unpooled.buffer().writeInt(300).writeLong(10).writeLong(20));
            // 0x9003 with 77 in its 4-byte body is answered on the slave link with 0x9004.
            peer.sendSlave(0x9003, 4, 1001, new byte[] {0, 0, 0, 77});
            assertEquals(0x9004, peer.nextSlave().msgId);
            // the status message follows the forwarded 0x9003
            await(() -> ids().contains(0x9003) && ids().lastIndexOf(MsgUtil.T809_STATUS_MSG_ID) > ids().indexOf(0x9003));
            assertEquals(2, body(toF3(0x9007).get(0)).getIntValue("errorCode"));
            assertEquals(300, body(toF3(0x9101).get(0)).getIntValue("dynamicInfoTotal"));
            // After 0x9003, the slave link has to end up closed.
            assertTrue(peer.slaveClosed());
        }
    }

    @Test
    void manageRequestIsAnsweredOnMainLink() throws Exception {
        try (SuperiorPeer peer = loggedIn(100)) {
            // 0x9102 body: two 8-byte times, start then end, which the answer echoes.
            send(peer, 0x9102, Unpooled.buffer().writeLong(1700000000L).writeLong(1700003600L));
            SuperiorPeer.Frame rsp = peer.nextMain();
            assertEquals(0x1102, rsp.msgId);
            // The 0x1102 body opens with the platformId set by configurePlatform as 11 ASCII
            // bytes; the readLong calls that follow assume getASCIIString moved the reader index
            // past them.
            assertEquals("13000000001", CoderUtil.getASCIIString(rsp.body, 11));
            assertEquals(1700000000L, rsp.body.readLong());
            assertEquals(1700003600L, rsp.body.readLong());
        }
    }

    @Test
    void exchangePlatformAndControlMessagesAreDecodedAndRouted() throws Exception {
        try (SuperiorPeer peer = loggedIn(100)) {
            send(peer, 0x9200, veh(0x9205, 1).writeByte(3));
            // This body has no vehicle prefix: the sub data type, a 4-byte 33, a byte 1, a 20-byte
            // zero-padded object id, a 4-byte 5, the text length 2, then "ok".
            ByteBuf check = Unpooled.buffer().writeShort(0x9301).writeInt(33).writeByte(1)
                    .writeBytes(Arrays.copyOf("OBJ1".getBytes(), 20)).writeInt(5).writeInt(2).writeBytes("ok".getBytes());
            send(peer, 0x9300, check);
            // Sub type 0x9502 with length 2: lensId 4, then a byte 1.
            send(peer, 0x9500, veh(0x9502, 2).writeByte(4).writeByte(1));
            // Waits only for the last message sent; the checks on 0x9200 and 0x9300 rely on those
            // being recorded by then.
            await(() -> toF3(0x9500).size() == 1);
            Message exchange = toF3(0x9200).get(0);
            assertFalse(dev(exchange));
            assertEquals(PLATE, body(exchange).getString("vehicleNo"));
            assertEquals(3, body(exchange).getJSONObject("data").getIntValue("reasonCode"));
            Message platform = toF3(0x9300).get(0);
            assertFalse(dev(platform));
            assertEquals("ok", body(platform).getJSONObject("data").getString("infoContent"));
            assertTrue(dev(toF3(0x9500).get(0)));
            assertEquals(4, body(toF3(0x9500).get(0)).getJSONObject("data").getIntValue("lensId"));
        }
    }

    @Test
    void warnEnterpriseAndBeijingMessagesAreRouted() throws Exception {
        try (SuperiorPeer peer = loggedIn(100)) {
            // Length 80 counts what follows: 11 + 2 + 3×8 + 21 (plate) + 1 (colour) + 11 + 4 + 4 +
            // 2 ("hi") = 80.
            ByteBuf readyWarn = Unpooled.buffer().writeShort(0x9402).writeInt(80).writeBytes(new byte[11]).writeShort(5)
                    .writeLong(1).writeLong(2).writeLong(3).writeBytes(PLATE_BYTES)
                    .writeByte(2).writeBytes(new byte[11]).writeInt(0).writeInt(2).writeBytes("hi".getBytes());
            send(peer, 0x9400, readyWarn);
            // Sub type 0x9401, length 102, followed by 102 zero bytes.
            send(peer, 0x9400, Unpooled.buffer().writeShort(0x9401).writeInt(102).writeZero(102));
            send(peer, 0x9600, veh(0x9601, 0));
            // After the length field, 0x1F05, a 4-byte 7, a byte 0 and a 2-byte 0 fill exactly the
            // 9 bytes given.
            send(peer, 0x9F05, veh(0x9F05, 9).writeShort(0x1F05).writeInt(7).writeByte(0).writeShort(0));
            // Length 5: a byte 1, then the 4-byte parameter 0xE1; this is sent once but expected
            // twice in the record.
            send(peer, 0x9F03, veh(0x9F03, 5).writeByte(1).writeInt(0xE1));
            await(() -> toF3(0x9F03).size() == 2);
            List<Message> warns = toF3(0x9400);
            assertEquals(0x9402, warns.get(0).getDesc().getSourceDataType());
            assertTrue(dev(warns.get(0)));
            assertEquals("hi", body(warns.get(0)).getJSONObject("data").getString("warnContent"));
            assertEquals(0x9401, warns.get(1).getDesc().getSourceDataType());
            assertFalse(dev(warns.get(1)));
            assertFalse(dev(toF3(0x9600).get(0)));
            List<Message> cert = toF3(0x9F05);
            // One 0x9F05 reaches F3, and it is marked for a device.
            assertEquals(1, cert.size());
            assertTrue(dev(cert.get(0)));
            List<Message> sets = toF3(0x9F03);
            // The two 0x9F03 records differ in the device mark; the first carries 0xE1 as the
            // first paramList entry.
            assertTrue(dev(sets.get(0)) != dev(sets.get(1)));
            assertEquals(0xE1, body(sets.get(0)).getJSONObject("data").getJSONArray("paramList").getIntValue(0));
        }
    }

    @Test
    void videoRequestsAreForwardedAndAnsweredOnMainLink() throws Exception {
        try (SuperiorPeer peer = loggedIn(100)) {
            // Sequence 41, sub type 0x9801, length 66: channel byte 1, a byte 0 and 64 zero bytes.
            peer.sendSlave(0x9800, 41, 1001, bytes(veh(0x9801, 66).writeByte(1).writeByte(0).writeZero(64)));
            String host = vedioConfig.getCheckResourceHost();
            int port = vedioConfig.getCheckResourcePort();
            // After the 21-byte plate and colour byte, the 0x1801 answer has its length 35 at
            // offset 24, and those 35 bytes run from 28 through 62: result at 28, a 32-byte GBK
            // host at 29 and the 2-byte port at 61.
            SuperiorPeer.Frame live = peer.nextMain();
            assertEquals(0x1800, live.msgId);
            assertEquals(41, live.msgSn);
            assertEquals(0x1801, live.body.getUnsignedShort(22));
            assertEquals(35, live.body.getInt(24));
            assertEquals(0, live.body.getByte(28));
            assertEquals(host, live.body.toString(29, 32, CoderUtil.GBK).trim());
            assertEquals(port, live.body.getUnsignedShort(61));
            // Sequence 42, sub type 0x9A01, length 84: a 4-byte 0x01000000, two 8-byte values and
            // 64 zero bytes.
            peer.sendSlave(0x9A00, 42, 1001, bytes(veh(0x9A01, 84).writeInt(0x01000000).writeLong(1).writeLong(2).writeZero(64)));
            SuperiorPeer.Frame playback = peer.nextMain();
            assertEquals(0x1A00, playback.msgId);
            assertEquals(42, playback.msgSn);
            assertEquals(0x1A01, playback.body.getUnsignedShort(22));
            // In the 0x1A01 answer the host begins at 28, directly after the length field, the
            // port is at 60 and a byte 0 is at 62.
            assertEquals(host, playback.body.toString(28, 32, CoderUtil.GBK).trim());
            assertEquals(port, playback.body.getUnsignedShort(60));
            assertEquals(0, playback.body.getByte(62));
            await(() -> toF3(0x9A00).size() == 1);
            assertTrue(dev(toF3(0x9800).get(0)));
            assertEquals(41, toF3(0x9800).get(0).getDesc().getSourceMsgSn());
            assertTrue(dev(toF3(0x9A00).get(0)));
        }
    }

    @Test
    void encryptedFrameIsDecryptedAndBadCrcIsDropped() throws Exception {
        try (SuperiorPeer peer = loggedIn(1603)) {
            byte[] plain = bytes(veh(0x9C01, 0));
            // Encrypts the 0x9C01 vehicle body with key 12345 and the parameters stored for this
            // peer's platform.
            byte[] secret = T809BufferDecoder.encryptm(12345L, plain, plain.length,
                    t809Manager.getT809PlatformParamByPlateId(peer.platId));
            // The first copy has its CRC raised by 1; the second is intact. Both carry the encrypt
            // flag and key 12345.
            peer.sendSlaveRaw(SuperiorPeer.frame(0x9C00, 8, 1001, secret, false, 12345, 1));
            peer.sendSlaveRaw(SuperiorPeer.frame(0x9C00, 8, 1001, secret, false, 12345, 0));
            // The 0x9006 answer is the barrier the test relies on to know both earlier frames were
            // handled, so a single 0x9C00 in the record shows the bad-CRC copy was dropped.
            peer.sendSlave(0x9005, 9, 1001, new byte[0]);
            assertEquals(0x9006, peer.nextSlave().msgId);
            List<Message> got = toF3(0x9C00);
            assertEquals(1, got.size());
            assertFalse(dev(got.get(0)));
            assertEquals(PLATE, body(got.get(0)).getString("vehicleNo"));
            assertEquals(0x9C01, body(got.get(0)).getIntValue("dataType"));
        }
    }

    /** Plate, colour 2, data type and length of a sub-typed vehicle body */
    private static ByteBuf veh(int dataType, int length) {
        // The length is written as given, so callers must append exactly that many bytes after it.
        return Unpooled.buffer().writeBytes(PLATE_BYTES).writeByte(2).writeShort(dataType).writeInt(length);
    }

    /** Sends a body on the slave link */
    private static void send(SuperiorPeer peer, int msgId, ByteBuf body) throws Exception {
        // Every body sent this way goes out with sequence 5 and center id 1001.
        peer.sendSlave(msgId, 5, 1001, bytes(body));
    }

    private static byte[] bytes(ByteBuf buf) {
        // Copies the readable bytes without moving the buffer's reader index.
        return ByteBufUtil.getBytes(buf);
    }

    private static boolean dev(Message m) {
        return m.getDesc().getToDevice();
    }

    private static JSONObject body(Message m) {
        // Round-trips the data through fastjson to read msgBody, whatever type getData returns.
        return json(m.getData()).getJSONObject("msgBody");
    }

    private List<Integer> ids() {
        // Ids of all recorded messages in arrival order, which the indexOf and lastIndexOf checks
        // depend on.
        return toF3.stream().map(m -> m.getDesc().getMsgID()).toList();
    }
}
