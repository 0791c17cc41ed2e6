package com.zw.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/** Builds JT/T 809 messages and the F3 messages that carry them */
public class MsgUtil {

    /** F3 message id of a link status change; its data names the platform and the time */
    public static final int T809_STATUS_MSG_ID = 0x0C02;

    public static T809Message getT809Message(Integer msgId, Integer centerId) {
        // No body, as in 0x1003.
        return getT809Message(msgId, centerId, null);
    }

    public static T809Message getT809Message(Integer msgId, Integer centerId, Object body) {
        T809MsgHead head = new T809MsgHead();
        head.setMsgID(msgId);
        head.setMsgGNSSCenterId(centerId);
        T809Message message = new T809Message();
        message.setMsgHead(head);
        message.setMsgBody(body);
        return message;
    }

    /** The message for F3's platform path */
    public static Message getToPlateMsg(T809Message t809Message, String platId) {
        return getF3Message(t809Message, platId, false);
    }

    /** The message for F3's device path, a command meant for the vehicle terminal */
    public static Message getToDeviceMessage(T809Message t809Message, String platId) {
        return getF3Message(t809Message, platId, true);
    }

    public static Message getT809ToPlateStatusMsg(String platId) {
        MsgDesc desc = new MsgDesc();
        desc.setMsgID(T809_STATUS_MSG_ID);
        desc.setT809PlatId(platId);
        JSONObject data = new JSONObject();
        data.put("t809PlatId", platId);
        // Seconds since the epoch, not milliseconds.
        data.put("time", SystemTimeClock.nowSecondTimestamp());
        Message message = new Message();
        message.setDesc(desc);
        message.setData(data);
        return message;
    }

    /** Host of the channel's remote address */
    public static String getDomainNameByChannel(Channel channel) {
        // Assumes an InetSocketAddress. getHostString does no reverse lookup, so a literal address
        // comes back as it is.
        return ((InetSocketAddress) channel.remoteAddress()).getHostString();
    }

    private static Message getF3Message(T809Message t809Message, String platId, boolean toDevice) {
        T809MsgHead head = t809Message.getMsgHead();
        MsgDesc desc = new MsgDesc();
        desc.setMsgID(head.getMsgID());
        desc.setT809PlatId(platId);
        // dataType is read as a JSON property, so any body class that has it works. A null body or
        // one without it leaves sourceDataType null.
        JSONObject body = JsonUtil.cast(t809Message.getMsgBody(), JSONObject.class);
        desc.setSourceDataType(body == null ? null : body.getInteger("dataType"));
        desc.setSourceMsgSn(head.getMsgSN());
        desc.setToDevice(toDevice);
        Message message = new Message();
        message.setDesc(desc);
        // The whole JT/T 809 message, head included, is the data.
        message.setData(t809Message);
        return message;
    }
}
