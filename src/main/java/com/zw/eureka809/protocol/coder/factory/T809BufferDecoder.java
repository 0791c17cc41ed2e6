package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.domain.t809.T809PlatformParam;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Splits the stream into JT/T 809 frames between 0x5B and 0x5D, unescapes each and hands the whole
 * frame, flags included, to {@link #decode(ByteBuf, Channel)}.
 */
public abstract class T809BufferDecoder extends ByteToMessageDecoder {

    private static final byte START_FLAG = 0x5B;

    private static final byte END_FLAG = 0x5D;

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        while (in.isReadable()) {
            // Bytes before a start flag are not part of any frame and are skipped.
            int start = in.indexOf(in.readerIndex(), in.writerIndex(), START_FLAG);
            if (start < 0) {
                // Without a start flag nothing read so far can begin a frame, so all of it is
                // discarded.
                in.skipBytes(in.readableBytes());
                return;
            }
            int end = in.indexOf(start + 1, in.writerIndex(), END_FLAG);
            if (end < 0) {
                // The frame is incomplete. Reading resumes at the start flag once more bytes have
                // been added to the cumulation.
                in.readerIndex(start);
                return;
            }
            // The capacity is the escaped length, which the unescaped frame never exceeds.
            ByteBuf frame = ctx.alloc().buffer(end - start + 1);
            for (int i = start; i <= end; i++) {
                byte b = in.getByte(i);
                // 0x5A 0x01 becomes 0x5B, and 0x5A followed by any other byte becomes 0x5A. 0x5E
                // pairs work the same way for 0x5D. The i + 1 < end check keeps the end flag from
                // being taken as an escape.
                if (b == 0x5A && i + 1 < end) {
                    b = in.getByte(++i) == 0x01 ? START_FLAG : 0x5A;
                } else if (b == 0x5E && i + 1 < end) {
                    b = in.getByte(++i) == 0x01 ? END_FLAG : 0x5E;
                }
                frame.writeByte(b);
            }
            // The frame is consumed before decoding. decode takes ownership of the frame.
            in.readerIndex(end + 1);
            Object message = decode(frame, ctx.channel());
            if (message != null) {
                out.add(message);
            }
        }
    }

    /** Decodes one unescaped frame and releases it; null when nothing is passed on */
    protected abstract Object decode(ByteBuf in, Channel channel);

    /**
     * JT/T 809 body encryption with the platform's M1, IA1 and IC1; the same call decrypts. A key
     * or M1 of 0 counts as 1.
     */
    public static byte[] encryptm(Long encryptKey, byte[] bytes, int length, T809PlatformParam platformParam) {
        // A null key counts as 1. A null M1 counts as 0 and therefore also as 1, while a null IA1
        // or IC1 counts as 0.
        long key = encryptKey == null || encryptKey == 0 ? 1 : encryptKey;
        long m1 = value(platformParam.getM1()) == 0 ? 1 : platformParam.getM1();
        long ia1 = value(platformParam.getIa1());
        long ic1 = value(platformParam.getIc1());
        // Only the first length bytes are processed, so bytes must hold at least that many.
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // The key advances before each byte. The long product may overflow, but its low 32
            // bits, which the mask keeps, are still exact.
            key = (ia1 * (key % m1) + ic1) & 0xFFFFFFFFL;
            // The byte is XORed with bits 20 to 27 of the key. With IA1 1, IC1 0x100000 and key 1,
            // the new key is 0x100001 and the mask byte is 0x01.
            result[i] = (byte) (bytes[i] ^ ((key >> 20) & 0xFF));
        }
        return result;
    }

    private static long value(Long value) {
        return value == null ? 0 : value;
    }
}
