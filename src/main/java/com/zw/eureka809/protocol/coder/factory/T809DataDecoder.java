/*
 * Turns one framed T809 byte buffer into a T809Message or null. The decoder skips the start byte
 * and parses the head for the configured version. It resolves the platform from the channel's
 * address or from its host and center id, and checks the head against the platform's protocol
 * type. Then it copies the body bytes, decrypts them when the head's flag asks for it, and picks a
 * body decoder by protocol family and message id. The inbound buffer is released on every path,
 * and the raw hex frame is saved through T809Manager whenever a head was parsed.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgBody;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeBody;
import com.zw.eureka809.protocol.coder.decode.T809DeCodeHead;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchConnection;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchDisconnectInformBreak;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchLogout;
import com.zw.eureka809.protocol.coder.decode.body.DeBranchVehicleInfo;
import com.zw.eureka809.protocol.coder.decode.body.DeExchange;
import com.zw.eureka809.protocol.coder.decode.body.DeLoginAck;
import com.zw.eureka809.protocol.coder.decode.body.DeMainClose;
import com.zw.eureka809.protocol.coder.decode.body.oilRepair.DeUpExgMsgByOilRepair;
import com.zw.eureka809.protocol.v2019.decode.body.DeBranchVehicleInfo19;
import com.zw.eureka809.protocol.v2019.decode.body.DeDownManageMsgReq;
import com.zw.eureka809.protocol.v2019.decode.body.DeDownManageMsgSnInform;
import com.zw.eureka809.protocol.v2019.decode.body.DeDownWarnMsg;
import com.zw.eureka809.protocol.v2019.decode.body.DeExchange19;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.EmptyByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.util.ReferenceCountUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T809解码
 */
public class T809DataDecoder extends T809BufferDecoder {

    private static final Logger log = LoggerFactory.getLogger(T809DataDecoder.class);

    /**
     * Shared with the caller; used to resolve platforms and to store each decoded frame.
     */
    protected T809Manager t809Manager;

    /**
     * Passed to the head parser so the header layout matches the configured protocol version.
     */
    protected Integer version;

    /**
     * A value of 1 labels the main link in logs and any other value the slave link; it is also the
     * link type used for the platform lookup.
     */
    protected Integer linkType;

    public T809DataDecoder(T809Manager t809Manager, Integer linkType, Integer version) {
        this.t809Manager = t809Manager;
        this.linkType = linkType;
        this.version = version;
    }

    @Override
    protected Object decode(ByteBuf in, Channel channel) {
        //解码原始串
        String original = "";
        int dataType = 0;
        // Declared outside the try so the finally block can still log the frame whenever a head
        // was parsed, even after an early return.
        T809DeCodeHead head = null;
        T809PlatformParam platformParam = null;
        try {
            if (in == null || in instanceof EmptyByteBuf || in.readableBytes() < 0) {
                return null;
            }
            // The hex dump is taken before the start byte is skipped, so the saved original covers
            // the frame as received.
            original = ConverUtil.getHexBuf(in);
            String remoteAddress = channel.remoteAddress().toString();
            String logMsg = linkType == 1 ? "主链路" : "从链路";
            //跳过起始字节
            in.readByte();
            // Parsing the head consumes the header bytes, leaving the reader index at the start of
            // the body.
            head = new T809DeCodeHead(in, version);
            T809MsgHead msgHead = head.getMsgHead();
            Integer msgGnssCenterId = msgHead.getMsgGNSSCenterId();
            int msgId = msgHead.getMsgID();
            log.info("[{}|{}|{}]-{}-Decode:{}", remoteAddress, msgGnssCenterId, msgHead.getMsgIdHex(), logMsg, original);
            // A channel already mapped by remote address is used directly; otherwise the platform
            // is found by the channel's host name and the head's center id.
            String plateId = t809Manager.getPlateIdByChannel(remoteAddress);
            if (StringUtils.isBlank(plateId)) {
                String domainName = MsgUtil.getDomainNameByChannel(channel);
                plateId = t809Manager.getPlatformIdByHostAndCenterId(domainName, msgGnssCenterId);
            }
            //判断链路及平台状态
            platformParam = t809Manager.getPlatformInfoByPlateId(plateId, linkType);
            // An unknown platform closes the channel; the finally block still releases the buffer
            // and logs the frame.
            if (Objects.isNull(platformParam)) {
                channel.close();
                return null;
            }

            // A frame that fails the check is dropped without closing the channel, but it is still
            // logged in the finally block.
            if (!head.isValidity(platformParam.getProtocolType())) {
                log.info("[{}]{}校验码Decode:{}|数据长度有误",remoteAddress,logMsg,original);
                return null;
            }
            // A negative center id in the head is replaced by the platform's configured one, for
            // example -1 becomes platformParam.getCenterId().
            msgHead.setMsgGNSSCenterId(msgGnssCenterId < 0 ? platformParam.getCenterId() : msgGnssCenterId);
            // The last three bytes of the frame are left out of the body; for example, 30 readable
            // bytes after the head give a 27-byte body. Fewer than three readable bytes make the
            // size negative, which throws, and the catch then returns null.
            ByteBuf msgBodyByteBuf = Unpooled.buffer(in.readableBytes()-3);
            byte[] bytes = new byte[in.readableBytes()-3];
            in.readBytes(bytes);
            if(msgHead.getEncryptFlag() == 1){
                // Decryption uses the head's key and the platform's settings, and the result
                // replaces the body bytes before any body decoder sees them.
                bytes = encryptm(msgHead.getEncryptKey(), bytes, bytes.length,platformParam);
                if (bytes.length > 0) {
                    log.info("[{}|{}|{}]-{}DecodeEncrypt:{}", remoteAddress, msgGnssCenterId, msgHead.getMsgIdHex(), logMsg, ConverUtil.getHexBytes(bytes));
                }
            }
            msgBodyByteBuf.writeBytes(bytes);
            T809Message t809Message = new T809Message();
            T809MsgBody msgBody;
            // The protocol type decides whether the 2019 decoder set or the default set builds the
            // body.
            if(T809ConstantUtil.get2019ProtocolType(platformParam.getProtocolType())){
                msgBody = this.getP2019BodyById(msgId, msgBodyByteBuf,platformParam);
            }else{
                msgBody = this.getDefaultBodyById(msgId, msgBodyByteBuf,platformParam);
            }
            msgHead.setServerIp(platformParam.getIp());
            //平台id(数据库id)
            msgHead.setPlatId(platformParam.getId());
            t809Message.setMsgHead(msgHead);
            t809Message.setMsgBody(msgBody);
            // The body has already been built from this buffer, so it can be released before the
            // message is returned.
            ReferenceCountUtil.release(msgBodyByteBuf);
            return t809Message;
        } catch (Exception ex) {
            log.error("T809-解码异常:{}", original, ex);
        } finally {
            // The decoder owns the inbound buffer and releases it on every path, including the
            // null returns.
            ReferenceCountUtil.release(in);
            // Frames that fail before the head is parsed leave head null and are not saved.
            if (head != null && StringUtils.isNotBlank(original)) {
                //记录日志
                t809Manager.saveDecodeInstruct(head.getMsgHead(), dataType, platformParam, original);
            }
        }
        return null;
    }

    /**
     * A body decoder is chosen for the default protocols; ids not listed give a null body while
     * the message itself is still returned.
     */
    private T809MsgBody getDefaultBodyById(int msgId, ByteBuf byteBuf,T809PlatformParam platformParam) {
        // Protocol type 1603 takes a separate decoder for 0x9200, checked before the general
        // switch.
        if(msgId == 0x9200 && platformParam.getProtocolType() == 1603){
            DeUpExgMsgByOilRepair deUpExgMsgByOilRepair = new DeUpExgMsgByOilRepair(byteBuf, platformParam);
            return deUpExgMsgByOilRepair.getMsgBody();
        }
        T809DeCodeBody t809DeCodeBody = null;
        switch (msgId) {
            case 0x1002:
                t809DeCodeBody = new DeLoginAck(byteBuf);
                break;
            case 0x9001:
                t809DeCodeBody = new DeBranchConnection(byteBuf);
                break;
            case 0x9003:
                t809DeCodeBody = new DeBranchLogout(byteBuf);
                break;
            case 0x9101:
                t809DeCodeBody = new DeBranchBreak(byteBuf,platformParam);
                break;
            case 0x9007:
                t809DeCodeBody = new DeBranchDisconnectInformBreak(byteBuf,platformParam);
                break;
            case 0x9008:
                t809DeCodeBody = new DeMainClose(byteBuf);
                break;
            case 0x9300:
                t809DeCodeBody = new DeExchange(byteBuf, platformParam);
                break;
            case 0x9200:
            case 0x9400:
            case 0x9500:
            case 0x9600:
            case 0x9800:
            case 0x9900:
            case 0x9A00:
            case 0x9B00:
            case 0x9C00:
                t809DeCodeBody = new DeBranchVehicleInfo(byteBuf,platformParam);
                break;
            default:
        }
        if (null == t809DeCodeBody) {
            return null;
        }
        return t809DeCodeBody.getMsgBody();
    }

    /**
     * The 2019 set adds decoders for 0x9102, 0x9103 and a 0x9400 warning body, and covers the
     * 0x9F00, 0x9F03 and 0x9F05 ids.
     */
    private T809MsgBody getP2019BodyById(int msgId, ByteBuf byteBuf,T809PlatformParam platformParam) {
        T809DeCodeBody t809DeCodeBody = null;
        switch (msgId) {
            case 0x1002:
                t809DeCodeBody = new DeLoginAck(byteBuf);
                break;
            case 0x9001:
                t809DeCodeBody = new DeBranchConnection(byteBuf);
                break;
            case 0x9003:
                t809DeCodeBody = new DeBranchLogout(byteBuf);
                break;
            case 0x9101:
                t809DeCodeBody = new DeBranchBreak(byteBuf,platformParam);
                break;
            case 0x9102:
                t809DeCodeBody = new DeDownManageMsgReq(byteBuf);
                break;
            case 0x9103:
                t809DeCodeBody = new DeDownManageMsgSnInform(byteBuf);
                break;
            case 0x9007:
                t809DeCodeBody = new DeBranchDisconnectInformBreak(byteBuf,platformParam);
                break;
            case 0x9008:
                t809DeCodeBody = new DeMainClose(byteBuf);
                break;
            case 0x9300:
                // Protocol type 2302 keeps the default exchange decoder for 0x9300; the other 2019
                // types use the 2019 layout.
                if(platformParam.getProtocolType() == 2302){
                    t809DeCodeBody = new DeExchange(byteBuf, platformParam);
                }else{
                    t809DeCodeBody = new DeExchange19(byteBuf);
                }
                break;
            case 0x9400:
                t809DeCodeBody = new DeDownWarnMsg(byteBuf, platformParam);
                break;
            case 0x9200:
            case 0x9500:
            case 0x9600:
            case 0x9800:
            case 0x9900:
            case 0x9A00:
            case 0x9B00:
            case 0x9F00:
            case 0x9F03:
            case 0x9F05:
                t809DeCodeBody = new DeBranchVehicleInfo19(byteBuf,platformParam);
                break;
            default:
        }
        if (null == t809DeCodeBody) {
            return null;
        }
        return t809DeCodeBody.getMsgBody();
    }
}
