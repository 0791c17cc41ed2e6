// Stand-in for the superior (government) supervision platform of JT/T 809.
// Test use only, loopback only.
// Run: java stubs/SuperiorPlatform.java [PORT] [2019]   (default port 9809, head 2011)
// The gateway connects to PORT (main link). On login (0x1001) this stub answers 0x1002,
// then connects back to the gateway's down-link address (slave link) and sends 0x9001.
// Each stdin line "MSGID [HEXBODY]" (hex, e.g. "9005") is sent on the slave link.

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class SuperiorPlatform {
    static boolean v2019;
    static final AtomicInteger sn = new AtomicInteger(1);
    static volatile int centerId;         // MSG_GNSSCENTERID taken from the login request
    static volatile OutputStream slaveOut; // current slave link, null if none
    static final HexFormat HEX = HexFormat.of().withUpperCase();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9809;
        v2019 = args.length > 1 && args[1].equals("2019");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        log("superior stand-in listening on 127.0.0.1:" + port + " head " + (v2019 ? "2019" : "2011"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    log("MAIN link opened from " + s.getRemoteSocketAddress());
                    new Thread(() -> readLink(s, "MAIN")).start();
                } catch (IOException e) {
                    log("accept failed: " + e);
                }
            }
        });
        acceptor.start();
        readStdin();
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // stdin: "MSGID [HEXBODY]" -> one frame on the slave link
    static void readStdin() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts[0].isEmpty()) continue;
            try {
                int msgId = Integer.parseInt(parts[0], 16);
                byte[] body = parts.length > 1 ? HEX.parseHex(parts[1]) : new byte[0];
                OutputStream out = slaveOut;
                if (out == null) {
                    log("no slave link yet, not sent: " + line);
                } else {
                    send(out, "SLAVE", msgId, body);
                }
            } catch (IllegalArgumentException e) {
                log("bad input line (want: MSGID [HEXBODY] in hex): " + line);
            } catch (IOException e) {
                log("slave send failed: " + e);
            }
        }
    }

    // Reads frames from one link until it closes.
    static void readLink(Socket s, String tag) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream buf = null; // null while waiting for 0x5B
            int b;
            while ((b = in.read()) != -1) {
                if (b == 0x5B) {
                    buf = new ByteArrayOutputStream();
                } else if (buf != null && b == 0x5D) {
                    handleFrame(tag, out, unescape(buf.toByteArray()));
                    buf = null;
                } else if (buf != null) {
                    buf.write(b);
                }
            }
        } catch (IOException e) {
            log(tag + " link error: " + e);
        }
        log(tag + " link closed");
    }

    // data = head + body + crc (unescaped, without flags)
    static void handleFrame(String tag, OutputStream out, byte[] data) throws IOException {
        int headLen = v2019 ? 30 : 22;
        if (data.length < headLen + 2) {
            log(tag + " <- short frame hex=" + HEX.formatHex(data));
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(data);
        int msgId = bb.getShort(8) & 0xFFFF;
        int frameCenter = bb.getInt(10);
        byte[] whole = new byte[data.length + 2];
        whole[0] = 0x5B;
        System.arraycopy(data, 0, whole, 1, data.length);
        whole[whole.length - 1] = 0x5D;
        log(tag + " <- 0x" + String.format("%04X", msgId) + " hex=" + HEX.formatHex(whole));
        int crc = bb.getShort(data.length - 2) & 0xFFFF;
        int calc = crc16(data, 0, data.length - 2);
        if (crc != calc) log(String.format("WARNING bad CRC: got %04X, expected %04X", crc, calc));
        // Slave-link frames are only logged, never answered. A bad CRC on either link only logs a
        // warning and the frame is still handled, whereas JT/T 809 treats a failed check as an
        // invalid frame.
        if (!tag.equals("MAIN")) return;

        byte[] body = java.util.Arrays.copyOfRange(data, headLen, data.length - 2);
        switch (msgId) {
            case 0x1001 -> login(out, frameCenter, body);
            case 0x1005 -> send(out, "MAIN", 0x1006, new byte[0]);
            case 0x1003 -> send(out, "MAIN", 0x1004, new byte[0]);
            default -> { }
        }
    }

    /**
     * Every login gets result 0 and a random verify code, and userId and password are never
     * checked; a JT/T 809 superior platform answers bad credentials with a nonzero result instead.
     */
    static void login(OutputStream out, int frameCenter, byte[] body) throws IOException {
        int ipOff = v2019 ? 16 : 12;
        if (body.length < ipOff + 34) {
            log("login body too short: " + body.length + " bytes");
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(body);
        long userId = bb.getInt(0) & 0xFFFFFFFFL;
        String ip = new String(body, ipOff, 32, StandardCharsets.US_ASCII).replace("\0", "").trim();
        int port = bb.getShort(ipOff + 32) & 0xFFFF;
        if (ip.isEmpty()) ip = "127.0.0.1";
        centerId = frameCenter;
        int verifyCode = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        log("login: userId=" + userId + " centerId=" + frameCenter + " downLink=" + ip + ":" + port
                + " verifyCode=" + verifyCode);
        send(out, "MAIN", 0x1002, ByteBuffer.allocate(5).put((byte) 0).putInt(verifyCode).array());
        String host = ip;
        new Thread(() -> openSlave(host, port, verifyCode)).start();
    }

    // Connects the slave link (retrying, the gateway may only now start its server), sends 0x9001.
    static void openSlave(String ip, int port, int verifyCode) {
        for (int attempt = 1; attempt <= 10; attempt++) {
            try {
                Socket s = new Socket(ip, port);
                log("SLAVE link opened to " + ip + ":" + port);
                OutputStream out = s.getOutputStream();
                slaveOut = out;
                send(out, "SLAVE", 0x9001, ByteBuffer.allocate(4).putInt(verifyCode).array());
                readLink(s, "SLAVE");
                if (slaveOut == out) slaveOut = null;
                return;
            } catch (IOException e) {
                log("SLAVE connect to " + ip + ":" + port + " failed (" + e.getMessage() + "), attempt " + attempt);
                try { Thread.sleep(1000); } catch (InterruptedException ie) { return; }
            }
        }
    }

    static void send(OutputStream out, String tag, int msgId, byte[] body) throws IOException {
        byte[] frame = encode(msgId, body);
        log(tag + " -> 0x" + String.format("%04X", msgId) + " hex=" + HEX.formatHex(frame));
        byte[] wire = escapeFrame(frame);
        synchronized (out) {
            out.write(wire);
            out.flush();
        }
    }

    // Builds the unescaped frame: 0x5B + head + body + crc + 0x5D
    static byte[] encode(int msgId, byte[] body) {
        int headLen = v2019 ? 30 : 22;
        int len = 1 + headLen + body.length + 2 + 1;
        ByteBuffer bb = ByteBuffer.allocate(len);
        bb.put((byte) 0x5B).putInt(len).putInt(sn.getAndIncrement()).putShort((short) msgId).putInt(centerId);
        // Every frame goes out unencrypted with key 0, and incoming frames are never decrypted,
        // unlike a JT/T 809 platform with encryption turned on.
        bb.put(new byte[] {1, 0, 0}).put((byte) 0).putInt(0); // version 1.0.0, no encryption, key 0
        if (v2019) bb.putLong(System.currentTimeMillis() / 1000);
        bb.put(body);
        bb.putShort((short) crc16(bb.array(), 1, 1 + headLen + body.length));
        bb.put((byte) 0x5D);
        return bb.array();
    }

    static byte[] escapeFrame(byte[] frame) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x5B);
        for (int i = 1; i < frame.length - 1; i++) {
            int b = frame[i] & 0xFF;
            switch (b) {
                case 0x5B -> { o.write(0x5A); o.write(0x01); }
                case 0x5A -> { o.write(0x5A); o.write(0x02); }
                case 0x5D -> { o.write(0x5E); o.write(0x01); }
                case 0x5E -> { o.write(0x5E); o.write(0x02); }
                default -> o.write(b);
            }
        }
        o.write(0x5D);
        return o.toByteArray();
    }

    static byte[] unescape(byte[] in) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int b = in[i] & 0xFF;
            int next = i + 1 < in.length ? in[i + 1] : -1;
            if (b == 0x5A && next == 0x01) { o.write(0x5B); i++; }
            else if (b == 0x5A && next == 0x02) { o.write(0x5A); i++; }
            else if (b == 0x5E && next == 0x01) { o.write(0x5D); i++; }
            else if (b == 0x5E && next == 0x02) { o.write(0x5E); i++; }
            else o.write(b);
        }
        return o.toByteArray();
    }

    // CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection, no xorout
    static int crc16(byte[] d, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= (d[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }
}
