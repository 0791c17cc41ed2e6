/*
 * Builds outgoing JT/T 809 frames in two steps that must run in order. A subclass supplies the
 * body through toBody. toBuf wraps those bytes in the head and the CRC. toBufMeg then escapes that
 * buffer, adds the 0x5B and 0x5D flags and releases it. Length and CRC exist only in toBuf's
 * output, so skipping it yields an invalid frame. The platform's protocol type picks the 22-byte
 * 2011 head or the 30-byte 2019 head.
 */
package com.zw.eureka809.protocol.coder.encode;

import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.protocol.coder.factory.T809BufferDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** Encoder of one JT/T 809 message: the body by the subclass, then head, CRC, escaping and flags */
public abstract class T809EnCodeMsg {

    /** VERSION_FLAG written in every head */
    private static final byte[] VERSION_FLAG = {1, 0, 0};

    protected final T809MsgHead msgHead;

    protected T809EnCodeMsg(T809MsgHead msgHead) {
        this.msgHead = msgHead;
    }

    /** The body, or null for a message without one */
    public abstract ByteBuf toBody();

    /** Head, body (encrypted when the head's flag is 1) and CRC, without flags or escaping */
    public ByteBuf toBuf(byte[] bodyBytes, T809PlatformParam platformParam) {
        byte[] body = bodyBytes == null ? new byte[0] : bodyBytes;
        // A missing flag or key counts as 0, so an unset head sends the body unencrypted.
        int encryptFlag = msgHead.getEncryptFlag() == null ? 0 : msgHead.getEncryptFlag();
        long encryptKey = msgHead.getEncryptKey() == null ? 0 : msgHead.getEncryptKey();
        // Encryption runs before any length is taken, so MSG_LENGTH uses the size of the encrypted
        // body.
        if (encryptFlag == 1) {
            body = T809BufferDecoder.encryptm(encryptKey, body, body.length, platformParam);
        }
        boolean version2019 = T809ConstantUtil.get2019ProtocolType(platformParam.getProtocolType());
        int headLength = version2019 ? 30 : 22;
        ByteBuf buf = Unpooled.buffer(headLength + body.length + 2);
        // MSG_LENGTH counts the whole frame before escaping: head, body, 2 CRC bytes and the 2
        // flag bytes. A 2011 message with a 1-byte body gives 22 + 1 + 4 = 27, the figure
        // T809DeCodeHead.isValidity compares with the unescaped frame.
        buf.writeInt(headLength + body.length + 4);
        buf.writeInt(msgHead.getMsgSN() == null ? 0 : msgHead.getMsgSN());
        buf.writeShort(msgHead.getMsgID());
        buf.writeInt(msgHead.getMsgGNSSCenterId());
        buf.writeBytes(VERSION_FLAG);
        buf.writeByte(encryptFlag);
        // writeInt keeps the low 32 bits, so an unsigned key up to 0xFFFFFFFF goes out with its
        // bits unchanged.
        buf.writeInt((int) encryptKey);
        if (version2019) {
            // When the head has no time, SystemTimeClock.nowSecondTimestamp() supplies one.
            buf.writeLong(msgHead.getTime() == null ? SystemTimeClock.nowSecondTimestamp() : msgHead.getTime());
        }
        buf.writeBytes(body);
        // The CRC covers every byte from the length field to the end of the body and is computed
        // before escaping, the same range the decoder checks.
        buf.writeShort(CoderUtil.crc16(buf, 0, buf.readableBytes()));
        return buf;
    }

    /** The frame: start flag, escaped content, end flag; releases {@code buf} */
    public ByteBuf toBufMeg(ByteBuf buf) {
        // Sixteen spare bytes allow for escapes; the heap buffer grows on write if more are
        // needed.
        ByteBuf frame = Unpooled.buffer(buf.readableBytes() + 16);
        frame.writeByte(0x5B);
        while (buf.isReadable()) {
            int b = buf.readUnsignedByte();
            // Each flag or escape byte becomes a two-byte pair, so no 0x5B or 0x5D stays inside
            // the frame. Content 0x5B 0x10 comes out as 5B 5A 01 10 5D.
            switch (b) {
                case 0x5B:
                    frame.writeByte(0x5A).writeByte(0x01);
                    break;
                case 0x5A:
                    frame.writeByte(0x5A).writeByte(0x02);
                    break;
                case 0x5D:
                    frame.writeByte(0x5E).writeByte(0x01);
                    break;
                case 0x5E:
                    frame.writeByte(0x5E).writeByte(0x02);
                    break;
                default:
                    frame.writeByte(b);
            }
        }
        frame.writeByte(0x5D);
        // The input is released here, so callers must not use it afterwards.
        buf.release();
        return frame;
    }
}
