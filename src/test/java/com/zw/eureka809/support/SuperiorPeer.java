/*
 * Plays the superior platform's end of both JT/T 809 links in tests. A loopback server socket
 * takes the gateway's main link, connectSlave opens the slave link to the gateway's down-link
 * port, and a daemon thread per link splits, unescapes and parses incoming frames into mainFrames
 * or slaveFrames. The main socket is set only once the gateway connects, and the slave socket only
 * by connectSlave, so sends must wait for those steps. frame writes the same head layout, CRC and
 * escaping that read and parse undo, with v2019 choosing a 30-byte head instead of 22.
 */
package com.zw.eureka809.support;

import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test peer in the place of the superior platform: accepts the main link on a loopback port,
 * opens the slave link to the gateway, frames and reads JT/T 809 with its own escaping.
 */
public class SuperiorPeer implements AutoCloseable {

    /** One received frame: head fields and the body (unescaped, not decrypted) */
    public static class Frame {
        public int msgId;
        public int msgSn;
        public int centerId;
        public int encryptFlag;
        public long encryptKey;
        public ByteBuf body;
        public byte[] raw;
    }

    /** F3's id of the platform this peer serves */
    public String platId;

    /**
     * True adds an 8-byte time field to the head, for sending and for parsing alike.
     */
    private final boolean v2019;
    private final ServerSocket server;
    private Socket main;
    private Socket slave;
    public final BlockingQueue<Frame> mainFrames = new LinkedBlockingQueue<>();
    public final BlockingQueue<Frame> slaveFrames = new LinkedBlockingQueue<>();

    public SuperiorPeer(boolean v2019) throws IOException {
        this.v2019 = v2019;
        // Port 0 lets the system choose a free port, which port() reports for the platform config.
        this.server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Only one main connection is accepted; it is read on this thread until the socket closes.
        Thread acceptor = new Thread(() -> {
            try {
                main = server.accept();
                read(main, mainFrames);
            } catch (IOException ignored) {
                // closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public static int freePort() throws IOException {
        // The port is released before it is returned, so it was only free at the time of the
        // check.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public Frame nextMain() throws InterruptedException {
        // Returns null if no frame arrives within 5 s.
        return mainFrames.poll(5, TimeUnit.SECONDS);
    }

    public Frame nextSlave() throws InterruptedException {
        return slaveFrames.poll(5, TimeUnit.SECONDS);
    }

    public void sendMain(int msgId, int sn, int centerId, byte[] body) throws IOException {
        main.getOutputStream().write(frame(msgId, sn, centerId, body, v2019));
    }

    public void connectSlave(int port) throws IOException {
        slave = new Socket(InetAddress.getLoopbackAddress(), port);
        Thread reader = new Thread(() -> read(slave, slaveFrames));
        reader.setDaemon(true);
        reader.start();
    }

    public void sendSlave(int msgId, int sn, int centerId, byte[] body) throws IOException {
        slave.getOutputStream().write(frame(msgId, sn, centerId, body, v2019));
    }

    public boolean slaveClosed() throws InterruptedException {
        // Up to 50 tries, 100 ms apart (about 5 s). Returns true once the socket is closed locally
        // with nothing buffered, or once writing a 0x9005 keep-alive throws; returns false if
        // every write succeeds.
        for (int i = 0; i < 50; i++) {
            try {
                if (slave.getInputStream().available() == 0 && slave.isClosed()) {
                    return true;
                }
                slave.getOutputStream().write(frame(0x9005, 0, 0, new byte[0], v2019));
            } catch (IOException e) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public void sendSlaveRaw(byte[] frame) throws IOException {
        slave.getOutputStream().write(frame);
    }

    /** A whole frame: flags, escaped head, body and CRC */
    public static byte[] frame(int msgId, int sn, int centerId, byte[] body, boolean v2019) {
        return frame(msgId, sn, centerId, body, v2019, 0, 0);
    }

    /** A whole frame with ENCRYPT_FLAG 1 and this key when the key is not 0; crcDelta spoils the CRC */
    public static byte[] frame(int msgId, int sn, int centerId, byte[] body, boolean v2019, long encryptKey, int crcDelta) {
        // The length field counts the head, body, CRC and both flag bytes. For example, an empty
        // 2011 body gives 22 + 0 + 4 = 26.
        int headLength = v2019 ? 30 : 22;
        ByteBuf buf = Unpooled.buffer();
        buf.writeInt(headLength + body.length + 4).writeInt(sn).writeShort(msgId).writeInt(centerId);
        // Version bytes 1.0.0, then the encrypt flag and the low 32 bits of the key.
        buf.writeBytes(new byte[] {1, 0, 0}).writeByte(encryptKey == 0 ? 0 : 1).writeInt((int) encryptKey);
        if (v2019) {
            buf.writeLong(System.currentTimeMillis() / 1000);
        }
        buf.writeBytes(body);
        // The CRC covers the head and body before escaping; writeShort keeps the low 16 bits of
        // the sum, so a crcDelta of 1 spoils it.
        buf.writeShort(CoderUtil.crc16(buf, 0, buf.readableBytes()) + crcDelta);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5B);
        // Escaping turns 0x5B into 5A 01, 0x5A into 5A 02, 0x5D into 5E 01 and 0x5E into 5E 02, so
        // flag bytes appear only at the ends.
        while (buf.isReadable()) {
            int b = buf.readUnsignedByte();
            if (b == 0x5B || b == 0x5A) {
                out.write(0x5A);
                out.write(b == 0x5B ? 1 : 2);
            } else if (b == 0x5D || b == 0x5E) {
                out.write(0x5E);
                out.write(b == 0x5D ? 1 : 2);
            } else {
                out.write(b);
            }
        }
        out.write(0x5D);
        return out.toByteArray();
    }

    /** Splits, unescapes and parses the frames of a stream */
    private void read(Socket socket, BlockingQueue<Frame> frames) {
        try (InputStream in = socket.getInputStream()) {
            ByteArrayOutputStream current = null;
            int b;
            // Bytes before the first 0x5B are skipped, and a new 0x5B drops any partial frame.
            // After an escape byte, any next byte other than 1 decodes as the escape byte itself.
            while ((b = in.read()) >= 0) {
                if (b == 0x5B) {
                    current = new ByteArrayOutputStream();
                } else if (b == 0x5D && current != null) {
                    // The IllegalStateException that parse throws on a bad CRC is not caught here,
                    // so it ends reading on this link.
                    frames.add(parse(current.toByteArray()));
                    current = null;
                } else if (current != null && (b == 0x5A || b == 0x5E)) {
                    int next = in.read();
                    current.write(b == 0x5A ? (next == 1 ? 0x5B : 0x5A) : (next == 1 ? 0x5D : 0x5E));
                } else if (current != null) {
                    current.write(b);
                }
            }
        } catch (IOException ignored) {
            // closed
        }
    }

    private Frame parse(byte[] content) {
        ByteBuf buf = Unpooled.wrappedBuffer(content);
        Frame frame = new Frame();
        frame.raw = content;
        // Skips the length field.
        buf.readInt();
        frame.msgSn = buf.readInt();
        frame.msgId = buf.readUnsignedShort();
        frame.centerId = buf.readInt();
        buf.skipBytes(3);
        frame.encryptFlag = buf.readUnsignedByte();
        frame.encryptKey = buf.readUnsignedInt();
        if (v2019) {
            buf.readLong();
        }
        // The body is everything between the head and the 2-byte CRC, as a slice of content.
        frame.body = buf.readSlice(buf.readableBytes() - 2);
        // Recomputes the CRC over all but the last two unescaped bytes and compares it with the
        // CRC just read.
        if (CoderUtil.crc16(Unpooled.wrappedBuffer(content), 0, content.length - 2) != buf.readUnsignedShort()) {
            throw new IllegalStateException("bad CRC");
        }
        return frame;
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (main != null) {
            main.close();
        }
        if (slave != null) {
            slave.close();
        }
    }
}
