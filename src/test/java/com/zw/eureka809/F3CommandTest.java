/*
 * Drives the running gateway with F3's commands and watches a SuperiorPeer on the other side. It
 * covers the slave-link server, login and logout on the main link, the close command, and how
 * exchange, control-answer, authorization and vehicle messages are encoded on the main link. Each
 * test configures or logs in a platform for a protocol type, sends a command as JSON, then reads
 * the frames the peer received or the state the gateway's managers keep. Frame bodies begin after
 * the head, so body offsets follow the same layouts as in CodecRulesTest.
 */
package com.zw.eureka809;

import com.alibaba.fastjson.JSONObject;
import com.zw.eureka809.manager.T809Platform;
import com.zw.eureka809.protocol.coder.factory.T809BufferDecoder;
import com.zw.eureka809.support.SuperiorPeer;
import com.zw.eureka809.support.SuperiorPeer.Frame;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** F3's link commands and the messages F3 has forwarded on the main link */
class F3CommandTest extends F3TestBase {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    void slaveLinkServerStartsAndStops() throws Exception {
        int port = SuperiorPeer.freePort();
        String platId = configurePlatform(0, SuperiorPeer.freePort(), port);
        // 0x0C03 opens the slave-link server on the port passed third to configurePlatform, with
        // no login first.
        command(0x0C03, platId, t809(0, 0, null));
        try (Socket slave = new Socket(LOOPBACK, port)) {
            // A bare TCP connect, with no 0x9001 sent, is enough for the gateway to register the
            // branch channel.
            await(() -> channelManager.getBranchChannel(platId) != null);
            // 0x0D03 stops the server and also closes the slave link already accepted.
            command(0x0D03, platId, t809(0, 0, null));
            // The timeout makes the read fail rather than block for good if the link stayed open.
            slave.setSoTimeout(5000);
            assertEquals(-1, slave.getInputStream().read()); // its slave link is closed too
        }
        // After stopping, the port refuses new connections.
        assertThrows(ConnectException.class, () -> new Socket(LOOPBACK, port));
    }

    @Test
    void mainLinkLogsInKeepsTheAnswerAndLogsOut() throws Exception {
        try (SuperiorPeer peer = new SuperiorPeer(false)) {
            String platId = configurePlatform(0, peer.port(), 40001);
            // 0x1001 makes the gateway log in on the main link to the configured peer.
            command(0x1001, platId, t809(0, 0, null));
            Frame f = peer.nextMain();
            assertEquals(0x1001, f.msgId);
            // 2011 layout: 4-byte user id, 8-byte password at 4, 32-byte IP at 12 and the port at
            // 44, which is the third configurePlatform argument.
            assertEquals(10001, f.body.getInt(0));
            assertEquals("pass1234", str(f.body, 4, 8));
            assertEquals("127.0.0.1", str(f.body, 12, 32));
            assertEquals(40001, f.body.getUnsignedShort(44));
            // The answer body is a result byte 0 and a 4-byte verify code 88.
            peer.sendMain(0x1002, 1, 1001, new byte[] {0, 0, 0, 0, 88});
            // Once the answer has reached F3 the platform keeps that code; it is the value
            // downConnectReq compares with the verify code of a later 0x9001 on the slave link.
            await(() -> !toF3(0x1002).isEmpty());
            T809Platform platform = t809Manager.getT809PlatFormByPlatId(platId);
            assertEquals(88L, platform.getVerifyCode());
            assertEquals(0, platform.getLoginResult());
            // Logout 0x1003 repeats user id and password, after which the gateway closes the main
            // link.
            command(0x1003, platId, t809(0, 0, null));
            f = peer.nextMain();
            assertEquals(0x1003, f.msgId);
            assertEquals(10001, f.body.getInt(0));
            assertEquals("pass1234", str(f.body, 4, 8));
            await(socket(peer, "main")::isClosed); // the peer's reader has met the end of the stream
        }
    }

    @Test
    void login2019CarriesTheCenterIdAfterThePassword() throws Exception {
        try (SuperiorPeer peer = new SuperiorPeer(true)) {
            command(0x1001, configurePlatform(100, peer.port(), 40002), t809(0, 0, null));
            Frame f = peer.nextMain();
            // 30-byte 2019 head, 50-byte body and 2-byte CRC: the 4-byte centre id 1001 sits after
            // the password, moving the IP to 16 and the port to 48.
            assertEquals(30 + 50 + 2, f.raw.length);
            assertEquals("pass1234", str(f.body, 4, 8));
            assertEquals(1001, f.body.getInt(12));
            assertEquals("127.0.0.1", str(f.body, 16, 32));
            assertEquals(40002, f.body.getUnsignedShort(48));
        }
    }

    @Test
    void closeCommandInvalidatesTheSlaveLink() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            // 0x1008 makes the gateway close the slave link of the logged-in platform.
            command(0x1008, peer.platId, t809(0, 0, null));
            assertTrue(channelManager.checkBranchStatus(peer.platId));
            await(socket(peer, "slave")::isClosed); // closed by the gateway, before any other message
            assertNull(peer.slaveFrames.poll());
        }
    }

    @Test
    void exchangeAndControlAnswerAreForwardedWithTheirSource() throws Exception {
        try (SuperiorPeer peer = loggedIn(100)) {
            JSONObject exchange = new JSONObject(Map.of("dataType", 0x1302, "data", Map.of("infoId", 9)));
            // A platform message body has no plate header: data type at 0, length at 2, and the
            // single int infoId as 4 bytes at 6.
            command(0x1300, peer.platId, t809(0x1300, 0, exchange));
            Frame f = peer.nextMain();
            assertEquals(0x1300, f.msgId);
            assertEquals(0x1302, f.body.getUnsignedShort(0));
            assertEquals(4, f.body.getInt(2));
            assertEquals(9, f.body.getInt(6));
            // The extra key-value pairs set the source fields the answer carries.
            command(0x1500, peer.platId, t809(0x1500, 0, vehicle(0x1501, Map.of("result", 1))),
                    "sourceDataType", 0x9502, "sourceMsgSn", 33); // not the default 0x9501
            f = peer.nextMain();
            assertEquals(0x1500, f.msgId);
            assertEquals(0x1501, f.body.getUnsignedShort(22));
            // Length 7 = source type 2 + source serial 4 + result 1, after the 28-byte plate
            // header.
            assertEquals(7, f.body.getInt(24));
            assertEquals(0x9502, f.body.getUnsignedShort(28));
            assertEquals(33, f.body.getInt(30));
            assertEquals(1, f.body.getByte(34));
        }
    }

    @Test
    void authorizationCodesAreUpdatedAndSent() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            // 0x1701 holds an 11-byte platform id and two 64-byte codes: 11 + 64 + 64 = 139.
            command(0x1700, peer.platId, t809(0x1700, 0, Map.of("dataType", 0x1701, "platformId", "13000000001",
                    "authorizeCode1", "code-1", "authorizeCode2", "code-2")));
            Frame f = peer.nextMain();
            assertEquals(0x1700, f.msgId);
            assertEquals(0x1701, f.body.getUnsignedShort(0));
            assertEquals(139, f.body.getInt(2));
            assertEquals("13000000001", str(f.body, 6, 11));
            assertEquals("code-1", str(f.body, 17, 64));
            assertEquals("code-2", str(f.body, 81, 64));
            // The gateway also stores both codes on the platform's param.
            assertEquals("code-1", t809Manager.getT809PlatformParamByPlateId(peer.platId).getAuthorizeCode1());
            assertEquals("code-2", t809Manager.getT809PlatformParamByPlateId(peer.platId).getAuthorizeCode2());
        }
    }

    @Test
    void messageOfUnknownPlatformIsNotWritten() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            // The head's platId names no configured platform, so this frame is dropped; the first
            // frame the peer sees must carry serial 8.
            JSONObject lost = t809(0x1200, 7, vehicle(0x1202, position(100)));
            lost.getJSONObject("msgHead").put("platId", "unknown");
            command(0x1200, peer.platId, lost);
            command(0x1200, peer.platId, t809(0x1200, 8, vehicle(0x1202, position(101))));
            Frame f = peer.nextMain();
            assertEquals(8, f.msgSn);
            // Longitude in millionths of a degree sits at 36: the 28-byte plate header, then
            // encrypt 1, date 4 and time 3 of the 2011 GNSS block.
            assertEquals(101000000, f.body.getInt(36));
        }
    }

    @Test
    void oilRepairBodyIsEncryptedWithTheKeyOfTheHead() throws Exception {
        // Under protocol 1603 the head's encrypt flag is 1 and its key is the one the body was
        // encrypted with.
        try (SuperiorPeer peer = loggedIn(1603)) {
            command(0x1200, peer.platId, t809(0x1200, 7, vehicle(0x1202, position(116.5))));
            Frame f = peer.nextMain();
            assertEquals(1, f.encryptFlag);
            byte[] body = ByteBufUtil.getBytes(f.body);
            // Running the cipher text through encryptm with the same key and param gives back the
            // plain body the assertions read.
            ByteBuf plain = Unpooled.wrappedBuffer(T809BufferDecoder.encryptm(f.encryptKey, body, body.length,
                    t809Manager.getT809PlatformParamByPlateId(peer.platId)));
            assertEquals("A12345", str(plain, 0, 21));
            assertEquals(0x1202, plain.getUnsignedShort(22));
            // Apart from encryption, the body keeps the 2011 plate header and 36-byte GNSS layout.
            assertEquals(36, plain.getInt(24));
            assertEquals(116500000, plain.getInt(36));
        }
    }

    /** The peer's socket of the main or slave link; its reader closes it at the end of the stream */
    private static Socket socket(SuperiorPeer peer, String link) throws ReflectiveOperationException {
        // The field names main and slave must match the link argument.
        Field field = SuperiorPeer.class.getDeclaredField(link);
        field.setAccessible(true);
        return (Socket) field.get(peer);
    }
}
