package com.zw.eureka809.protocol.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.PlatformMsgInfo;
import com.zw.common.utils.CoderUtil;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Platform information exchange (0x1300, 2011): DATA_TYPE, DATA_LENGTH, then the answer to a
 * platform query (0x1301) or to a platform message (0x1302). The body is {dataType, data} with
 * data a PlatformMsgInfo.
 */
public class EnExchange extends T809EnCodeMsg {

    protected final int dataType;
    /** The raw "data" object, for fields a subclass needs beyond PlatformMsgInfo */
    protected final JSONObject module;
    protected final PlatformMsgInfo info;

    /**
     * The platform parameters are ignored; this form only passes the message on.
     */
    public EnExchange(T809Message msg, T809PlatformParam param) {
        this(msg);
    }

    /** The layout needs nothing from the platform, so this form serves callers without one */
    public EnExchange(T809Message msg) {
        super(msg.getMsgHead());
        // The body is copied through JSON so that any body class with the same field names is read
        // as MainVehicleInfo.
        MainVehicleInfo body = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), MainVehicleInfo.class);
        // Without a dataType the message id names it (4866 = 0x1302)
        this.dataType = body.getDataType() == null ? msgHead.getMsgID() : body.getDataType();
        this.module = JSON.parseObject(JSON.toJSONString(body.getData()));
        this.info = module.toJavaObject(PlatformMsgInfo.class);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf moduleBuf = Unpooled.buffer();
        writeModule(moduleBuf);
        // The 6 bytes are DATA_TYPE (2) and DATA_LENGTH (4). For example, a 0x1302 answer with a
        // 4-byte INFO_ID gives a 10-byte body.
        ByteBuf body = Unpooled.buffer(6 + moduleBuf.readableBytes());
        // writeShort keeps only the low 16 bits of the type.
        body.writeShort(dataType);
        body.writeInt(moduleBuf.readableBytes());
        body.writeBytes(moduleBuf);
        // The module bytes have already been copied into body. The caller owns the buffer that is
        // returned.
        moduleBuf.release();
        return body;
    }

    /** The data part of the sub type; unknown sub types have none */
    protected void writeModule(ByteBuf buf) {
        switch (dataType) {
            case 0x1301:
                // Platform query answer
                buf.writeByte(info.getObjectType());
                writeQueryAck(buf, 12);
                break;
            case 0x1302:
                // Platform message answer
                buf.writeInt(info.getInfoId().intValue());
                break;
            default:
                break;
        }
    }

    /** OBJECT_ID of the given width, INFO_ID, INFO_LENGTH (measured) and INFO_CONTENT (GBK) */
    protected void writeQueryAck(ByteBuf buf, int objectIdLen) {
        // The content is encoded first, so INFO_LENGTH is its GBK byte count, not its character
        // count. Two Chinese characters give 4 bytes.
        byte[] content = CoderUtil.GBKStringToBytes(info.getInfoContent());
        buf.writeBytes(CoderUtil.GBKStringToBytesByLen(info.getObjectId(), objectIdLen));
        buf.writeInt(info.getInfoId().intValue());
        buf.writeInt(content.length);
        buf.writeBytes(content);
    }
}
