/*
 * Spring component that handles downward video messages: playback, remote download, real-time
 * video and video info query. Each public handler converts the message body to BranchVehicleInfo
 * with JsonUtil and forwards the original message toward the device through the Feign client,
 * keyed by platform id. Playback data type 0x9A01 and real-time video 0x9801 also get an ack sent
 * on the main channel. The ack carries the host and port from VedioConfig. Playback acks before
 * forwarding, while real-time video forwards before acking. Exceptions are logged and not
 * rethrown.
 */
package com.zw.eureka809.utils;

import com.zw.common.config.VedioConfig;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.BranchVehicleInfo;
import com.zw.common.domain.t809.body.module.MainModule;
import com.zw.common.domain.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.common.domain.t809.body.module.RealVideoStartUpAck;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.T809Manager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class T809SlaveLink1078Handle {

    private static final Logger logger = LoggerFactory.getLogger(T809SlaveLink1078Handle.class);

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private FeginClient feginClient;

    /**
     * Supplies the server host and port placed in both acks.
     */
    @Autowired
    private VedioConfig vedioConfig;

    /**
     * 下发录像回放消息, 0x9A01 时先回复应答
     *
     * @param t809Message   录像回放消息
     * @param platformParam 809下级平台接入码
     */
    public void downPlaybackMsg(T809Message t809Message, T809PlatformParam platformParam) {

        try {
            // The ack helpers later change this converted object's data type, length, source
            // fields and data.
            BranchVehicleInfo branchVehicleInfo = JsonUtil
                    .cast(t809Message.getMsgBody(), BranchVehicleInfo.class);

            // Only 0x9A01 triggers the ack, and it is sent before forwarding. Any other playback
            // type is still forwarded.
            if (branchVehicleInfo.getDataType() == 0x9A01) {
                downPlaybackMsgStartup(branchVehicleInfo, platformParam, t809Message.getMsgHead().getMsgSN());
            }
            // Shares the try block with the ack, so if the ack send throws, the message is not
            // forwarded.
            feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
        } catch (Exception e) {
            logger.error("T809-录像回放消息-异常:" + e.getMessage(), e);
        }
    }

    /**
     * 下发远程录像下载消息, 仅转发 0x9B01
     *
     * @param t809Message   远程录像下载消息
     * @param platformParam 809下级平台接入码
     */
    public void downDownloadMsg(T809Message t809Message, T809PlatformParam platformParam) {

        try {
            BranchVehicleInfo branchVehicleInfo = JsonUtil
                    .cast(t809Message.getMsgBody(), BranchVehicleInfo.class);

            // Any other data type is dropped without a log entry.
            if (branchVehicleInfo.getDataType() == 0x9B01) {
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
            }
        } catch (Exception e) {
            logger.error("T809-远程录像操作异常:{}", e.getMessage(), e);
        }
    }

    /**
     * 通过主链路回复0x9A01的应答(0x1A01)
     *
     * @param branchVehicleInfo 车辆信息
     * @param platformParam     809下级平台接入码
     * @param msgSn             消息流水号
     */
    private void downPlaybackMsgStartup(BranchVehicleInfo branchVehicleInfo, T809PlatformParam platformParam, Integer msgSn) {
        PlayBackMsgStartUpAck ack = new PlayBackMsgStartUpAck();
        // The result is always 0; nothing about the device is checked before acking.
        ack.setResult(0);
        ack.setServerIp(vedioConfig.getCheckResourceHost());
        ack.setServerPort(vedioConfig.getCheckResourcePort());

        // Records the request's data type and serial number on the reply body.
        branchVehicleInfo.setSourceDataType(0x9A01);
        branchVehicleInfo.setSourceMsgSn(msgSn);

        branchVehicleInfo.setDataType(0x1A01);
        branchVehicleInfo.setDataLength(35);
        // The outer message id is 0x1A00, with 0x1A01 as the inner data type set above.
        T809Message t809Message = getT809Vehicle(ack, 0x1A00, branchVehicleInfo, platformParam.getCenterId());
        t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
    }

    /**
     * 下发实时视频消息, 0x9801 时再回复应答
     *
     * @param t809Message   实时视频消息
     * @param platformParam 809下级平台接入码
     */
    public void downRealvideoMsg(T809Message t809Message, T809PlatformParam platformParam) {

        try {
            BranchVehicleInfo branchVehicleInfo = JsonUtil
                .cast(t809Message.getMsgBody(), BranchVehicleInfo.class);

            // Both branches forward the message. For 0x9801 the ack follows the forward, so a
            // forwarding failure also skips the ack.
            if (branchVehicleInfo.getDataType() == 0x9801) {
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
                upRealvideoMsgStartupAck(branchVehicleInfo, t809Message, platformParam);
            } else {
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
            }
        } catch (Exception e) {
            logger.error("T809-实时视频消息-异常:{}", e.getMessage(), e);
        }
    }

    /**
     * 通过主链路回复0x9801的应答(0x1801)
     *
     * @param branchVehicleInfo 车辆信息
     * @param t809Message       0x9801信息
     * @param platformParam     809下级平台接入码
     */
    private void upRealvideoMsgStartupAck(BranchVehicleInfo branchVehicleInfo, T809Message t809Message, T809PlatformParam platformParam) {

        RealVideoStartUpAck ack = new RealVideoStartUpAck();
        ack.setResult(0);

        ack.setServerIp(vedioConfig.getCheckResourceHost());
        ack.setServerPort(vedioConfig.getCheckResourcePort());

        // Echoes the request type and the serial number from the incoming header.
        branchVehicleInfo.setSourceDataType(0x9801);
        branchVehicleInfo.setSourceMsgSn(t809Message.getMsgHead().getMsgSN());

        branchVehicleInfo.setDataType(0x1801);
        branchVehicleInfo.setDataLength(35);

        // The outer message id is 0x1800, with inner data type 0x1801.
        T809Message ackMessage = getT809Vehicle(ack, 0x1800, branchVehicleInfo, platformParam.getCenterId());
        t809Manager.sendMessageToMainChannel(ackMessage, platformParam.getId());
    }

    /**
     * 下发视频信息查询消息, 仅转发 0x9902
     *
     * @param t809Message   视频信息查询消息
     * @param platformParam 809下级平台接入码
     */
    public void downSearchMsg(T809Message t809Message, T809PlatformParam platformParam) {

        try {
            BranchVehicleInfo branchVehicleInfo = JsonUtil
                    .cast(t809Message.getMsgBody(), BranchVehicleInfo.class);

            if (branchVehicleInfo.getDataType() == 0x9902) {
                feginClient.sendMessage(MsgUtil.getToDeviceMessage(t809Message, platformParam.getId()));
            }
        } catch (Exception e) {
            logger.error("T809-视频信息查询-异常:{}", e.getMessage(), e);
        }
    }

    /**
     * 补充车辆信息, 并生成指定协议Id的消息
     *
     * @param mainModule        主数据体
     * @param protocolId        协议Id
     * @param branchVehicleInfo 车辆数据体
     * @param centerId          中心Id
     */
    public T809Message getT809Vehicle(MainModule mainModule, Integer protocolId, BranchVehicleInfo branchVehicleInfo, Integer centerId) {
        // Sets the module on the caller's object, changing it, before MsgUtil wraps it under the
        // given protocol id and center id.
        branchVehicleInfo.setData(mainModule);
        return MsgUtil.getT809Message(protocolId, centerId, branchVehicleInfo);
    }
}
