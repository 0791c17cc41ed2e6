/*
 * Routes each decoded T809 message that arrives on a slave-link channel to the action for its
 * message id. The handler first looks up the platform bound to the head's platform id for link
 * type 2 and closes the channel when none is bound. Until the branch check clears, it accepts only
 * 0x9001 on that platform. Messages then go to the slave-link or 1078 helpers, are forwarded
 * through the Feign client to platform or device consumers, or are answered through T809Manager on
 * the branch or main channel. Any exception is logged and swallowed, so one bad message does not
 * break the Netty pipeline.
 */
package com.zw.eureka809.handle.t809;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.DownManageMsgReq;
import com.zw.common.domain.t809.body.UpManageMsgRsp;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.ChannelManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.utils.T809SlaveLink1078Handle;
import com.zw.eureka809.utils.T809SlaveLinkMessageHandle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @desc:从链路消息处理
 */
@Component
public class T809ServerMessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(T809ServerMessageHandler.class);

    /**
     * Used both to resolve the platform bound to the message and to send replies on that
     * platform's branch or main channel.
     */
    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private T809SlaveLinkMessageHandle slaveLinkMessageHandle;

    @Autowired
    private T809SlaveLink1078Handle t809SlaveLink1078Handle;

    @Autowired
    private FeginClient feginClient;

    @Autowired
    private ChannelManager channelManager;

    @Autowired
    private SystemCache systemCache;

    /**
     * Expects a message whose head already carries the platform id that the decoder sets to the
     * platform's database id, which is why the lookup and the channel calls below key on it.
     */
    public void handle(ChannelHandlerContext ctx, T809Message message) {
        T809MsgHead head = message.getMsgHead();
        Channel channel = ctx.channel();
        try {
            Integer centerId = head.getMsgGNSSCenterId();
            String platformId = head.getPlatId();
            String linkAddress = channel.remoteAddress().toString();
            Integer msgId = head.getMsgID();
            logger.info("T809从链路[{}|{}]接收到消息：{}",linkAddress,head.getMsgIdHex(), JSON.toJSONString(message));
            // Link type 2 selects the slave-link binding for this platform id; an unknown platform
            // means the connection has no owner, so it is closed.
            T809PlatformParam platformParam = t809Manager.getPlatformInfoByPlateId(platformId, 2);
            if (Objects.isNull(platformParam)) {
                logger.error("{}|{}|{}未找到对应的绑定平台信息;自动关闭连接链路", linkAddress, centerId,head.getMsgIdHex());
                channel.close();
                return;
            }
            // When checkBranchStatus reports true for this platform, every message except the
            // 0x9001 connect request is dropped and the branch is invalidated with reason 3, so
            // nothing is processed before 0x9001 has been handled.
            if (channelManager.checkBranchStatus(platformId) && 0x9001 != msgId) {
                logger.error("{}|{}|{}对应的平台从链路未认证成功;自动关闭连接链路",linkAddress, centerId,head.getMsgIdHex());
                channelManager.invalidateBranchChannel(platformId, 3);
                return;
            }

            // Copies the platform's protocol type onto the head before dispatch, so every handler
            // and forwarded message below carries it.
            head.setProtocolType(platformParam.getProtocolType());
            switch (msgId) {
                case 0x9001:
                    slaveLinkMessageHandle.downConnectReq(message, channel, platformParam);
                    break;
                case 0x9003:
                    // Logout: the 0x9004 reply goes out on the branch first, then the message is
                    // forwarded, the branch is invalidated with reason 4 and a status message is
                    // pushed, in that order.
                    t809Manager.sendToBranchByPlateId(MsgUtil.getT809Message(0x9004, centerId), platformParam.getId());
                    feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    channelManager.invalidateBranchChannel(platformParam.getId(), 4);
                    logger.info("{}|{}上级平台注销从链路", linkAddress,centerId);
                    feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformParam.getId()));
                    break;
                case 0x9005:
                    // Link test: the sequence is checked and the message forwarded before the
                    // 0x9006 reply is sent back on the same branch.
                    slaveLinkMessageHandle.checkLoseMsgSn(platformParam, head.getMsgID(), head);
                    feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    T809Message downLinktestResp = MsgUtil.getT809Message(0x9006, centerId);
                    t809Manager.sendToBranchByPlateId(downLinktestResp, platformParam.getId());
                    break;
                case 0x9007:
                    slaveLinkMessageHandle.checkLoseMsgSn(platformParam, head.getMsgID(), head);
                    feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    // After the disconnect notice is forwarded, a separate status message tells
                    // consumers the platform's link state may have changed.
                    feginClient.sendMessage(MsgUtil.getT809ToPlateStatusMsg(platformParam.getId()));
                    break;
                case 0x9101:
                    slaveLinkMessageHandle.checkLoseMsgSn(platformParam, head.getMsgID(), head);
                    //转给从链路对应平台
                    feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    break;
                case 0x9102:
                    // The sequence check runs before the request body is cast, so a sequence gap
                    // is still recorded even if the cast below throws.
                    slaveLinkMessageHandle.checkLoseMsgSn(platformParam, head.getMsgID(), head);
                    //获取请求体
                    DownManageMsgReq downManageMsgReq = JsonUtil.cast(message.getMsgBody(), DownManageMsgReq.class);
                    //返回报文
                    UpManageMsgRsp upManageMsgRsp = new UpManageMsgRsp();
                    // The 0x1102 reply echoes the requested start and end time and fills the
                    // remaining statistics with fixed values, for example zero lost items, one
                    // disconnect and a disconnect time of 10.
                    upManageMsgRsp.setDataType(0x1102);
                    upManageMsgRsp.setDataLength(36);
                    upManageMsgRsp.setPlatformId(platformParam.getPlatformId());
                    upManageMsgRsp.setStartTime(downManageMsgReq.getStartTime());
                    upManageMsgRsp.setEndTime(downManageMsgReq.getEndTime());
                    upManageMsgRsp.setLoseDymamicSum(0);
                    upManageMsgRsp.setDisconnectNum(1);
                    upManageMsgRsp.setDisconnectTime(10);
                    T809Message t809Message = MsgUtil.getT809Message(0x1102, centerId, upManageMsgRsp);
                    // The reply is sent on the platform's main channel, not on the slave channel
                    // the request came in on.
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x9200:
                    slaveLinkMessageHandle.downExgMsg(message, platformParam);
                    break;
                case 0x9300:
                    slaveLinkMessageHandle.downPltformMsg(message, platformParam);
                    break;
                case 0x9500:
                    slaveLinkMessageHandle.downCtrlMsg(message, platformParam);
                    break;
                case 0x9400:
                case 0x9600:
                case 0x9C00:
                    BranchVehicleInfo branchVehicleInfo = JsonUtil.cast(message.getMsgBody(), BranchVehicleInfo.class);
                    // Unlike the cases above, the sequence check here uses the body's sub data
                    // type instead of the head's message id.
                    slaveLinkMessageHandle.checkLoseMsgSn(platformParam, branchVehicleInfo.getDataType(), head);
                    // Example: a body with data type 0x9402 goes only to the device consumer; any
                    // other sub type, such as one under 0x9600, goes to the platform consumer.
                    if (0x9402 == branchVehicleInfo.getDataType()) {
                        feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
                    } else {
                        feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    }
                    break;
                case 0x9800: //实时视频播放申请应答
                    // Each 1078 video request records its head sequence number per platform before
                    // the 1078 helper handles it.
                    systemCache.record1078SN(platformId, head.getMsgSN());
                    t809SlaveLink1078Handle.downRealvideoMsg(message, platformParam);
                    break;
                case 0x9900://视频查询申请应答
                    systemCache.record1078SN(platformId, head.getMsgSN());
                    t809SlaveLink1078Handle.downSearchMsg(message, platformParam);
                    break;
                case 0x9A00://视频回放申请应答
                    systemCache.record1078SN(platformId, head.getMsgSN());
                    t809SlaveLink1078Handle.downPlaybackMsg(message, platformParam);
                    break;
                case 0x9B00:
                    systemCache.record1078SN(platformId, head.getMsgSN());
                    t809SlaveLink1078Handle.downDownloadMsg(message, platformParam);
                    break;
                case 0x9F00:
                case 0x9F01:
                case 0x9F02:
                case 0x9F03:
                    // These ids are forwarded to both platform and device consumers, while 0x9F05
                    // below goes only to the device side.
                    feginClient.sendMessage(MsgUtil.getToPlateMsg(message, platformParam.getId()));
                    feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
                    break;
                case 0x9F05:
                    feginClient.sendMessage(MsgUtil.getToDeviceMessage(message, platformParam.getId()));
                    break;
                // Ids not listed are accepted silently, with nothing forwarded and no reply.
                default:
                    break;
            }
        } catch (Exception ex) {
            // The channel stays open after an exception; only the address, message id and full
            // message are logged.
            logger.error("{}|{}从链路异常:{}|{}", channel.remoteAddress().toString(), head.getMsgIdHex(), JSON.toJSONString(message), ex.getMessage(), ex);
        }
    }
}
