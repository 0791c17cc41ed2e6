package com.zw.eureka809.utils;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.DownConnectReq;
import com.zw.common.domain.t809.body.DownConnectRsp;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.ChannelManager;
import com.zw.eureka809.manager.T809Manager;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Messages of the slave link: the connect request, and the vehicle, platform and control messages */
@Component
public class T809SlaveLinkMessageHandle {

    private static final Logger logger = LoggerFactory.getLogger(T809SlaveLinkMessageHandle.class);

    /** 0x9002 RESULT: success, wrong verify code */
    private static final int CONNECT_SUCCESS = 0;
    private static final int CONNECT_VERIFY_CODE_ERROR = 1;

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private ChannelManager channelManager;

    @Autowired
    private FeginClient feginClient;

    /** Last serial of each platform and data type */
    private final Map<String, Integer> lastMsgSn = new ConcurrentHashMap<>();

    /** 0x9001: checks the verify code against the one of 0x1002 and answers 0x9002 */
    public void downConnectReq(T809Message message, Channel channel, T809PlatformParam platformParam) {
        DownConnectReq req = JsonUtil.cast(message.getMsgBody(), DownConnectReq.class);
        Long verifyCode = t809Manager.getT809PlatFormByPlatId(platformParam.getId()).getVerifyCode();
        // The null check matters because Objects.equals(null, null) is true: with no stored code,
        // even a request whose own code is null is refused.
        boolean success = verifyCode != null && Objects.equals(verifyCode, req.getVerifyCode());
        DownConnectRsp rsp = new DownConnectRsp();
        rsp.setResult(success ? CONNECT_SUCCESS : CONNECT_VERIFY_CODE_ERROR);
        T809Message answer = MsgUtil.getT809Message(0x9002, platformParam.getCenterId(), rsp);
        // The head must name this platform, because a message whose platId is not a known platform
        // is not written.
        answer.getMsgHead().setPlatId(platformParam.getId());
        // The answer goes out on both results, but only a matching code registers the channel as
        // this platform's slave link.
        channel.writeAndFlush(answer);
        if (success) {
            channelManager.addBranchChannel(platformParam.getId(), channel, true);
        }
        logger.info("{}从链路连接请求,校验码:{},结果:{}", platformParam.getId(), req.getVerifyCode(), rsp.getResult());
        // The link status goes to F3 after a refusal as well as after a success.
        feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformParam.getId()));
    }

    /** Logs a gap between this serial and the last one of the platform and data type */
    public void checkLoseMsgSn(T809PlatformParam platformParam, Integer dataType, T809MsgHead head) {
        // put returns the previous serial, so each platform id and data type pair is tracked on
        // its own. The first message of a pair is never reported.
        Integer last = lastMsgSn.put(platformParam.getId() + "_" + dataType, head.getMsgSN());
        // A repeated serial or a jump is only logged. The message is still forwarded.
        if (last != null && head.getMsgSN() != last + 1) {
            logger.warn("{}消息序列号不连续,类型:{},上一条:{},本条:{}", platformParam.getId(), dataType, last, head.getMsgSN());
        }
    }

    /** 0x9200, handed to F3's platform path */
    public void downExgMsg(T809Message message, T809PlatformParam platformParam) {
        forward(message, platformParam, false);
    }

    /** 0x9300, handed to F3's platform path */
    public void downPltformMsg(T809Message message, T809PlatformParam platformParam) {
        forward(message, platformParam, false);
    }

    /** 0x9500, commands for the vehicle terminal, handed to F3's device path */
    public void downCtrlMsg(T809Message message, T809PlatformParam platformParam) {
        forward(message, platformParam, true);
    }

    private void forward(T809Message message, T809PlatformParam platformParam, boolean toDevice) {
        BranchVehicleInfo info = JsonUtil.cast(message.getMsgBody(), BranchVehicleInfo.class);
        // The serial check runs before forwarding and never stops it.
        checkLoseMsgSn(platformParam, info.getDataType(), message.getMsgHead());
        feginClient.sendMessage(toDevice ? MsgUtil.getToDeviceMessage(message, platformParam.getId())
                : MsgUtil.getToPlateMsg(message, platformParam.getId()));
    }
}
