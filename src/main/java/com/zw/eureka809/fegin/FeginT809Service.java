/*
 * Receives platform instructions as a JSON Message on POST /receivef3/message and routes them to
 * the 809 link managers by message id. The handler first looks up the 809 platform configuration
 * named in the message descriptor. It then converts the data into one T809Message, or a list for
 * batch history uploads, stamping the configured center id, plus the server IP for single
 * messages. Link control ids start, stop or invalidate connections through T809Manager and
 * ChannelManager. Data ids are forwarded to the main channel, some after their body is rewritten,
 * and downlink exchange messages are split further by body data type in downExgMsg.
 */
package com.zw.eureka809.fegin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.AgingPwdUpData;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.T809DriverInfo;
import com.zw.eureka809.manager.ChannelManager;
import com.zw.eureka809.manager.ExchangeManager;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.manager.T809MsgUpManager;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** 远程接口 */
@RestController
@RequestMapping("/receivef3")
public class FeginT809Service {

    Logger log = LoggerFactory.getLogger(FeginT809Service.class);

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private ExchangeManager exchangeManager;

    @Autowired
    private ChannelManager channelManager;

    @RequestMapping(value = "/message", method = RequestMethod.POST)
    public String revMessage(final @RequestParam("msg") String msg) {
        // Parsing happens before the try block, so malformed input is not caught by the error
        // logging below.
        final Message message = JSON.parseObject(msg, Message.class);
        try {
            MsgDesc desc = message.getDesc();
            final Integer msgId = desc.getMsgID();
            T809Message t809Message = null;
            List<T809Message> t809MessageList = null;
            log.info("接收平台指令信息:{}", message);
            // 查询指定ID的809配置信息，不存在则直接返回
            T809PlatformParam platformParam = t809Manager.getT809PlatformParamByPlateId(desc.getT809PlatId());
            // A missing configuration ends the request with the usual "success" reply, so the
            // caller cannot tell it apart from a handled message.
            if (Objects.isNull(platformParam)) {
                log.error("未找到发送消息809-[{}]的配置信息", desc.getT809PlatId());
                return "success";
            } else {
                if (msgId == 0x14000) {
                    // Data for 0x14000 is a JSON array; serializing and re-parsing turns the
                    // untyped data into typed messages.
                    t809MessageList = JSONArray.parseArray(JSON.toJSONString(message.getData()),
                            T809Message.class);
                } else {
                    t809Message = JSON.parseObject(JSON.toJSONString(message.getData()),
                            T809Message.class);
                    // Single messages take the server IP and center id from the stored
                    // configuration, replacing whatever the sender supplied.
                    t809Message.getMsgHead().setServerIp(platformParam.getIp());
                    t809Message.getMsgHead().setMsgGNSSCenterId(platformParam.getCenterId());
                }
            }
            switch (msgId) {
                case 0x0C03: // 上级平台创建主链路连接
                    // The link control cases act on the platform id alone and do not send the
                    // parsed message.
                    t809Manager.startT809Server(desc.getT809PlatId());
                    break;
                case 0x0D03: // 接收关闭从链路连接指令
                    t809Manager.closeT809Server(desc.getT809PlatId());
                    break;
                case 0x1001: // 接收上级平台主服务连接指令
                    t809Manager.startT809Main(desc.getT809PlatId());
                    break;
                case 0x1003: //接收上级平台关闭服务连接指令
                    t809Manager.stopT809Main(desc.getT809PlatId());
                    break;
                case 0x1008: // 主动关闭主链路
                    channelManager.invalidateBranchChannel(desc.getT809PlatId(), 2);
                    break;
                case 0x1200: //平台向从链路下发信息
                    downExgMsg(t809Message, desc, platformParam);
                    break;
                case 0x1300:
                case 0x1400:
                case 0x1600: // 静态信息交换消息
                case 0x1701:
                case 0x1C00:
                case 0x1F00: // 上报驾驶员身份识别信息
                case 0x8606:
                    // These ids are forwarded with the body unchanged.
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x1500:
                case 0x1800:
                case 0x1802:
                case 0x1900:
                case 0x1A00:
                case 0x1B00:
                    MainVehicleInfo info = JSON.parseObject(JSON.toJSONString(t809Message.getMsgBody()),
                            MainVehicleInfo.class);
                    info.setSourceDataType(desc.getSourceDataType());
                    // The body is rewritten as MainVehicleInfo carrying the source data type and
                    // message number from the descriptor; a null source number is sent as 0.
                    info.setSourceMsgSn(desc.getSourceMsgSn() == null ? 0 : desc.getSourceMsgSn());
                    t809Message.setMsgBody(info);
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x1700: // 更新平台授权码后转发
                    AgingPwdUpData agingPwdUpData = JSON.parseObject(JSON.toJSONString(t809Message.getMsgBody()),
                            AgingPwdUpData.class);
                    // The new authorization codes are written into the platform parameters held by
                    // T809Manager before the message is forwarded.
                    t809Manager.getT809PlatFormByPlatId(desc.getT809PlatId()).getPlatformParam()
                            .setAuthorizeCode1(agingPwdUpData.getAuthorizeCode1());
                    t809Manager.getT809PlatFormByPlatId(desc.getT809PlatId()).getPlatformParam()
                            .setAuthorizeCode2(agingPwdUpData.getAuthorizeCode2());
                    t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                    break;
                case 0x14000: // 批量上传历史轨迹
                    for (T809Message temp : t809MessageList) {
                        // Batch items get only the center id, not the server IP, and are sent one
                        // at a time in array order.
                        temp.getMsgHead().setMsgGNSSCenterId(platformParam.getCenterId());
                        t809Manager.sendMessageToMainChannel(temp, platformParam.getId());
                    }
                    break;
                // Unknown ids are ignored and still answered with "success".
                default:
                    break;

            }
        } catch (Exception e) {
            // Any failure during routing is logged and swallowed, so the caller still gets
            // "success".
            log.error("接收平台指令异常:{}", e.getMessage(), e);
        }
        return "success";
    }

    /**
     * 平台向从链路下发的交换信息
     */
    private void downExgMsg(T809Message t809Message, MsgDesc desc, T809PlatformParam platformParam) {
        // The body is read as MainVehicleInfo to choose a route by its data type; several cases
        // forward the original t809Message, not this copy.
        MainVehicleInfo info = JSON.parseObject(JSON.toJSONString(t809Message.getMsgBody()),
                MainVehicleInfo.class);
        int type = info.getDataType();
        switch (type) {
            case 0x1201:
            case 0x1202:
            case 0x1205:
            case 0x1206:
            case 0x1240:
            case 0x1241:
            case 0x1242:
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x1203: // 历史轨迹入队
                // History requests only queue work in T809Manager; the incoming message itself is
                // not forwarded.
                t809Manager.toQueueT809UpEexMsgHistoryLocation(desc.getT809PlatId());
                break;
            case 0x1207: // 添加交换车辆并激活交换
                // The vehicle is registered and exchange is activated before the message is
                // forwarded.
                exchangeManager.addExchangeInfo(info);
                exchangeManager.setActive(true);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x1208: // 移除交换车辆
            case 0x1209:
                // Exchange entries are keyed by vehicle number and color joined with a dash, so
                // vehicle "X1" with color 2 gives "X1-2".
                exchangeManager.removeExchangeInfo(info.getVehicleNo() + "-" + info.getVehicleColor());
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x120A: // 驾驶员信息
            case 0x120C:
                // Driver data is cached per vehicle number in a static map, replacing any earlier
                // entry; unlike the main switch, a null source message number is passed on as is.
                T809MsgUpManager.t809DriverInfoMap.put(info.getVehicleNo(),
                        JSON.parseObject(JSONObject.toJSONString(info.getData()), T809DriverInfo.class));
                info.setSourceDataType(desc.getSourceDataType());
                info.setSourceMsgSn(desc.getSourceMsgSn());
                t809Message.setMsgBody(info);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            case 0x120B: // 电子运单
            case 0x120D:
                ElectronicWaybill electronicWaybill = JSON.parseObject(JSONObject.toJSONString(info.getData()),
                        ElectronicWaybill.class);
                T809MsgUpManager.electronicWaybillMap.put(info.getVehicleNo(), electronicWaybill);
                // The body length is the waybill length plus 4, so a 100-byte waybill gives 104.
                info.setDataLength(electronicWaybill.getEwaybillLength() + 4);
                info.setSourceDataType(desc.getSourceDataType());
                info.setSourceMsgSn(desc.getSourceMsgSn());
                t809Message.setMsgBody(info);
                t809Manager.sendMessageToMainChannel(t809Message, platformParam.getId());
                break;
            // Other data types are neither forwarded nor logged.
            default:
                break;
        }

    }

}
