/*
 * Checks the codec's framing and body layouts directly, without a running gateway. It covers the
 * CRC and escaping of a framed message, frame splitting by the inbound decoder, the 2019 GNSS
 * block round trip, and the per-protocol layouts of encoded vehicle bodies and decoded warning
 * messages. The helpers at the end build a platform param with a fixed id and platform id, and a
 * vehicle info with a fixed plate and colour, then run the encoder or decoder on them. The
 * expected offsets and lengths below assume those fixed values.
 */
package com.zw.eureka809;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.OnlineNotification;
import com.zw.common.domain.t809.body.module.SafetyTerminal;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T809EnMsgUtils;
import com.zw.eureka809.protocol.coder.encode.body.EnNobody;
import com.zw.eureka809.protocol.coder.factory.T809BufferDecoder;
import com.zw.eureka809.protocol.v2019.decode.body.DeDownWarnMsg;
import com.zw.eureka809.protocol.v2019.encode.body.EnMainVehicleInfo19;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The framing and body layout rules, called as the pipeline calls them */
class CodecRulesTest {

    private static final String PLATE = "京A12345";

    /**
     * GBK bytes zero-padded to the 21-byte plate field, as encoders write plates; decoders hand
     * the plate back without the padding, as the warn test shows.
     */
    private static final byte[] PLATE_BYTES = Arrays.copyOf(PLATE.getBytes(CoderUtil.GBK), 21);

    /**
     * Forty characters, the widest info id checked (protocol 1011); narrower widths take a prefix
     * of it.
     */
    private static final String ID = "1234567890".repeat(4);

    @Test
    void framingEscapesCrcAndSplitsFrames() {
        // The check string must give 0x29B1, the well-known check value of the CRC-16 CCITT-FALSE
        // variant, which pins both polynomial and initial value.
        assertEquals(0x29B1, CoderUtil.crc16(Unpooled.copiedBuffer("123456789", US_ASCII), 0, 9));
        // A 0x1005 from centre 1001; toBuf is then given the start flag, end flag and both escape
        // bytes as its body, so each escape case appears once.
        EnNobody msg = new EnNobody(MsgUtil.getT809Message(0x1005, 1001));
        ByteBuf content = msg.toBuf(new byte[] {0x5B, 0x5A, 0x5D, 0x5E}, param(0));
        byte[] plain = ByteBufUtil.getBytes(content);
        // 22-byte protocol-0 head, 4 body bytes and a 2-byte CRC; this content holds neither flags
        // nor escapes yet.
        assertEquals(28, plain.length);
        // The CRC covers head and body, offsets 0 to 25, and is stored big-endian right after
        // them.
        assertEquals(CoderUtil.crc16(content, 0, 26), content.getUnsignedShort(26));
        byte[] wire = ByteBufUtil.getBytes(msg.toBufMeg(content));
        // Wire byte 0 is the start flag, so body byte 0 sits at 23; 0x5B becomes 5A 01, 0x5A
        // becomes 5A 02, 0x5D becomes 5E 01 and 0x5E becomes 5E 02.
        assertArrayEquals(new byte[] {0x5A, 1, 0x5A, 2, 0x5E, 1, 0x5E, 2}, Arrays.copyOfRange(wire, 23, 31));

        // The override replaces message decoding and copies each frame the base decoder delimits,
        // so the assertions see exactly what decode is handed; the copy is taken before the buffer
        // is released.
        EmbeddedChannel channel = new EmbeddedChannel(new T809BufferDecoder() {
            @Override
            protected Object decode(ByteBuf in, Channel ch) {
                byte[] frame = ByteBufUtil.getBytes(in);
                in.release();
                return frame;
            }
        });
        // noise, then a frame cut between 0x5A and 0x01; the rest arrives with a second frame
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[] {1, 2}, Arrays.copyOf(wire, 24)));
        // The noise precedes the start flag and the frame stops in the middle of an escape pair,
        // so no frame can be emitted yet.
        assertNull(channel.readInbound());
        // The tail completes the first frame and the same buffer adds a whole second copy, so two
        // frames must come out of one read.
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(wire, 24, wire.length), wire));
        // The delimited frame keeps both flags but has its escapes undone, including the pair
        // split across reads: 1 + 28 + 1 = 30 bytes, with the two noise bytes gone.
        byte[] expected = new byte[30];
        expected[0] = 0x5B;
        System.arraycopy(plain, 0, expected, 1, 28);
        expected[29] = 0x5D;
        assertArrayEquals(expected, (byte[]) channel.readInbound());
        assertArrayEquals(expected, (byte[]) channel.readInbound());
    }

    @Test
    void gnss2019BlockRoundTrip() {
        VehicleGps gps = new VehicleGps();
        gps.setLatitude(22.54321);
        gps.setLongitude(114.054321);
        gps.setSpeed(60);
        gps.setDirection(90);
        gps.setAltitude(12);
        gps.setGpsTime(1700000000L);
        gps.setMileage(1234L);
        gps.setRecorderSpeed(58);
        gps.setAlarm(4L);
        gps.setStatus(3L);
        gps.setPlatformId2("13000000002");
        gps.setAlarm2(9L);
        ByteBuf buf = Unpooled.buffer();
        // Protocol 100 selects the 2019 block: one byte that decodes as encrypt 0, a 4-byte length
        // read at offset 1, the position with its extras, then three platform slots.
        T809EnMsgUtils.setVesion2019Gps(gps, buf, param(100));
        // 28-byte JT/T 808 position, mileage and recorder speed extras, then 3 x (id 11 + alarm 4)
        assertEquals(38, buf.getInt(1));
        // The 808 extras are id, length, value: mileage 1 + 1 + 4 and recorder speed 1 + 1 + 2 add
        // 10 bytes to the 28, giving 38; each slot is an 11-byte platform id and a 4-byte alarm,
        // so 1 + 4 + 38 + 45 = 88.
        assertEquals(1 + 4 + 38 + 45, buf.readableBytes());
        // Time lies at 22 within the position, after alarm, status, latitude, longitude, altitude,
        // speed and direction, so at 5 + 22 = 27; the six BCD bytes match epoch second 1700000000
        // read at UTC+8.
        assertEquals("231115061320", ByteBufUtil.hexDump(buf, 27, 6));
        // Slot 1 at 1 + 4 + 38 = 43 takes the platform id of the param, not platformId1 of the
        // object, which was never set.
        assertEquals("13000000001", buf.toString(43, 11, US_ASCII));
        VehicleGps back = T809EnMsgUtils.getVesion2019Gps(buf);
        // The decoder also fills what the encoder wrote by default: encrypt 0, slot 1 from the
        // param with alarm 0, and an unused third slot with alarm 0; once these match, equality
        // shows every other field came back unchanged.
        gps.setEncrypt(0);
        gps.setPlatformId1("13000000001");
        gps.setAlarm1(0L);
        gps.setPlatformId3("");
        gps.setAlarm3(0L);
        assertEquals(gps, back);
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void plateHeaderSourceAckAndOnlineLayouts() {
        MainVehicleInfo ack = info(0x1205, null);
        ack.setSourceDataType(0x9205);
        ack.setSourceMsgSn(33);
        // Protocol 100 puts the plate header first: 21-byte plate, colour byte, 2-byte data type,
        // 4-byte length.
        ByteBuf b = body(100, ack);
        assertArrayEquals(PLATE_BYTES, ByteBufUtil.getBytes(b, 0, 21));
        // Colour 1 of the info is written as 2.
        assertEquals(2, b.getByte(21));
        assertEquals(0x1205, b.getUnsignedShort(22));
        // With null data a 0x1205 carries only the source pair, 2-byte data type plus 4-byte
        // serial = 6, so 28 + 6 = 34 bytes.
        assertEquals(6, b.getInt(24));
        assertEquals(0x9205, b.getUnsignedShort(28));
        assertEquals(33, b.getInt(30));
        assertEquals(34, b.readableBytes());

        OnlineNotification online = new OnlineNotification();
        online.setStatus(1);
        online.setOnlineTime(1700000000L);
        // Under protocol 27 the data type and length come first; the plate and one more byte
        // follow the length at 6, and the 85 counted bytes start after them, status at 28 and the
        // online time as a long at 29.
        ByteBuf shenzhen = body(27, info(0x1290, online));
        assertEquals(0x1290, shenzhen.getUnsignedShort(0));
        assertEquals(85, shenzhen.getInt(2));
        assertArrayEquals(PLATE_BYTES, ByteBufUtil.getBytes(shenzhen, 6, 21));
        assertEquals(1, shenzhen.getByte(28));
        assertEquals(1700000000L, shenzhen.getLong(29));
        // The length excludes the 22 plate bytes between it and the payload: 2 + 4 + 22 + 85 =
        // 113.
        assertEquals(28 + 85, shenzhen.readableBytes());
        ByteBuf other = body(100, info(0x1290, online));
        // Under protocol 100 the length read at offset 2 is zero and the body stays 28 bytes, so
        // no online payload is written.
        assertEquals(0, other.getInt(2));
        assertEquals(28, other.readableBytes());
    }

    @Test
    void safetyTerminalLayoutPerProtocol() {
        SafetyTerminal terminal = new SafetyTerminal();
        terminal.setTerminalId("T1");
        terminal.setInstallTime(1700000000L);
        terminal.setVin("LVIN1");
        // protocol, data type, payload length, terminal id width
        int[][] rows = {{100, 0x1240, 210, 20}, {2302, 0x1240, 220, 30}, {1011, 0x1240, 220, 30},
            {27, 0x1240, 242, 20}, {1013, 0x1210, 285, 30}};
        for (int[] row : rows) {
            // Each row goes through the plate-first header, so the payload length sits at 24 and
            // the payload starts at 28.
            ByteBuf b = body(row[0], info(row[1], terminal));
            assertEquals(row[2], b.getInt(24), "protocol " + row[0]);
            assertEquals(28 + row[2], b.readableBytes());
            ByteBuf payload = b.slice(28, row[2]);
            // Every row starts its payload with the param's 11-digit platform id and puts the
            // terminal id at 91; the width of that field, 20 or 30, moves the install time after
            // it to 111 or 121.
            assertEquals("13000000001", payload.toString(0, 11, US_ASCII));
            assertEquals("T1", payload.toString(91, 2, US_ASCII));
            if (row[1] == 0x1240) {
                assertEquals(1700000000L, payload.getLong(91 + row[3]), "protocol " + row[0]);
            }
            if (row[0] == 27) {
                // Only protocol 27 carries the VIN, at payload offset 210, exactly where the
                // protocol 100 payload ends.
                assertEquals("LVIN1", payload.toString(210, 5, US_ASCII));
            }
        }
    }

    @Test
    void warnLayoutsPerProtocol() {
        // Under 2302 a 0x9405 comes plate first: plate, colour, data type, length 10, then a short
        // warn type and eight more bytes.
        BranchVehicleInfo plateFirst = warn(2302, Unpooled.buffer().writeBytes(PLATE_BYTES).writeByte(2)
                .writeShort(0x9405).writeInt(10).writeShort(7).writeLong(5));
        assertEquals(PLATE, plateFirst.getVehicleNo());
        assertEquals(7, data(plateFirst).getIntValue("warnType"));

        // Under the same protocol a 0x9404 starts with its data type and has no plate, so the
        // layout depends on the data type; its info id is 32 bytes wide and the ZZ tail stays
        // unread.
        BranchVehicleInfo typeFirst = warn(2302, Unpooled.buffer().writeShort(0x9404).writeInt(32).writeBytes(id(32)));
        assertNull(typeFirst.getVehicleNo());
        assertEquals(ID.substring(0, 32), data(typeFirst).getString("infoId"));

        // Protocol 1011 writes type and length first, then plate and colour inside the counted
        // length: 21 + 1 + 40 = 62, the 40-byte info id being all of ID.
        BranchVehicleInfo plateAfter = warn(1011, Unpooled.buffer().writeShort(0x9404).writeInt(62)
                .writeBytes(PLATE_BYTES).writeByte(2).writeBytes(id(40)));
        assertEquals(PLATE, plateAfter.getVehicleNo());
        assertEquals(ID, data(plateAfter).getString("infoId"));

        // Protocol 27's 0x9410 has no plate; its length 16 holds two longs, the start time first.
        BranchVehicleInfo noPlate = warn(27, Unpooled.buffer().writeShort(0x9410).writeInt(16).writeLong(11).writeLong(12));
        assertNull(noPlate.getVehicleNo());
        assertEquals(11, data(noPlate).getLongValue("startTime"));

        // Protocol 100 uses a 21-byte info id.
        BranchVehicleInfo standard = warn(100, Unpooled.buffer().writeShort(0x9404).writeInt(21).writeBytes(id(21)));
        assertEquals(ID.substring(0, 21), data(standard).getString("infoId"));
    }

    /** An info id of this width followed by two more bytes */
    private static byte[] id(int width) {
        // If the decoder read past the width, the ZZ tail would show up in infoId.
        return (ID.substring(0, width) + "ZZ").getBytes(US_ASCII);
    }

    private static BranchVehicleInfo warn(int protocolType, ByteBuf in) {
        // Decodes the buffer as the body of a downward warning message under this protocol; the
        // result is the BranchVehicleInfo the decoder builds.
        return (BranchVehicleInfo) new DeDownWarnMsg(in, param(protocolType)).getMsgBody();
    }

    private static JSONObject data(BranchVehicleInfo info) {
        // Passing the data through JSON lets fields be read by name whatever class the decoder
        // chose for it.
        return JSON.parseObject(JSON.toJSONString(info.getData()));
    }

    private static ByteBuf body(int protocolType, MainVehicleInfo info) {
        // Encodes the info as the body of a 0x1200 from centre 1001 and returns the body alone,
        // with no head, CRC or flags, so offsets start at the body's first byte.
        return new EnMainVehicleInfo19(MsgUtil.getT809Message(0x1200, 1001, info), param(protocolType)).toBody();
    }

    private static MainVehicleInfo info(int dataType, Object data) {
        MainVehicleInfo info = new MainVehicleInfo();
        info.setVehicleNo(PLATE);
        info.setVehicleColor(1);
        info.setDataType(dataType);
        info.setData(data);
        return info;
    }

    private static T809PlatformParam param(int protocolType) {
        T809PlatformParam param = new T809PlatformParam();
        param.setId("1");
        // This platform id is the one encoders place in GNSS slot 1 and at the start of the
        // safety-terminal payload.
        param.setPlatformId("13000000001");
        param.setProtocolType(protocolType);
        return param;
    }
}
