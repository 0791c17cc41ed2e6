package com.zw.eureka809.protocol.coder.decode;

import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.T809ConstantUtil;

import io.netty.buffer.ByteBuf;

/**
 * Reads the head of one unescaped frame whose start flag has just been read: 22 bytes for the 2011
 * head, 30 for the 2019 head (with TIME).
 */
public class T809DeCodeHead {

    private final T809MsgHead msgHead = new T809MsgHead();

    private final ByteBuf frame;

    private final int frameStart;

    private final Integer version;

    public T809DeCodeHead(ByteBuf in, Integer version) {
        this.frame = in;
        // The start flag has already been read, so the frame begins one byte before the reader
        // index.
        this.frameStart = in.readerIndex() - 1;
        this.version = version;
        msgHead.setMsgLength(in.readInt());
        msgHead.setMsgSN(in.readInt());
        msgHead.setMsgID(in.readUnsignedShort());
        msgHead.setMsgGNSSCenterId(in.readInt());
        // VERSION_FLAG is skipped; the version comes from the caller instead.
        in.skipBytes(3);
        msgHead.setEncryptFlag((int) in.readUnsignedByte());
        msgHead.setEncryptKey(in.readUnsignedInt());
        // version is unboxed here, so it must not be null.
        if (version == 2019) {
            msgHead.setTime(in.readLong());
        }
    }

    public T809MsgHead getMsgHead() {
        return msgHead;
    }

    /**
     * The head is of the version the platform's protocol type speaks, MSG_LENGTH is the frame's
     * length, and the CRC before the end flag matches the head and body.
     */
    public boolean isValidity(Integer protocolType) {
        // The buffer must end at this frame's end flag. For example, a frame starting at 0 with
        // writer index 60 has length 60, CRC at 57 and 58, and end flag at 59, and the CRC covers
        // bytes 1 to 56.
        int frameLength = frame.writerIndex() - frameStart;
        int crcIndex = frame.writerIndex() - 3;
        return T809ConstantUtil.getVersion(protocolType) == version
                && msgHead.getMsgLength() == frameLength
                && CoderUtil.crc16(frame, frameStart + 1, crcIndex - frameStart - 1) == frame.getUnsignedShort(crcIndex);
    }
}
