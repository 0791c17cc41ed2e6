/*
 * Turns outbound objects into T809 frames on a Netty channel. Raw byte arrays pass through
 * unchanged. A T809Message goes through these steps: its platform parameters are resolved, a
 * dataType and serial number are chosen from the system cache, and the header is stamped. A body
 * encoder is then picked first by message id, then by the platform's protocol type, and finally by
 * the default mapping. The finished frame is written out, cached under platform, dataType and
 * serial, and its hex form is saved through the manager once the frame is built.
 */
package com.zw.eureka809.protocol.coder.factory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.manager.T809Manager;
import com.zw.eureka809.protocol.coder.encode.T809EnCodeMsg;
import com.zw.eureka809.protocol.coder.encode.body.EnAgingPwdUpData;
import com.zw.eureka809.protocol.coder.encode.body.EnBranClose;
import com.zw.eureka809.protocol.coder.encode.body.EnBranConAck;
import com.zw.eureka809.protocol.coder.encode.body.EnExchange;
import com.zw.eureka809.protocol.coder.encode.body.EnLogin;
import com.zw.eureka809.protocol.coder.encode.body.EnMainBreak;
import com.zw.eureka809.protocol.coder.encode.body.EnMainLogout;
import com.zw.eureka809.protocol.coder.encode.body.EnMainVehicleInfo;
import com.zw.eureka809.protocol.coder.encode.body.EnNobody;
import com.zw.eureka809.protocol.coder.encode.body.EnTotalSendBreak;
import com.zw.eureka809.protocol.coder.encode.body.EnUpReventionMsg;
import com.zw.eureka809.protocol.coder.encode.body.oilRepair.EnUpBaseMsgByOilRepair;
import com.zw.eureka809.protocol.coder.encode.body.oilRepair.EnUpExgMsgByOilRepair;
import com.zw.eureka809.protocol.v2019.encode.body.EnExchange19;
import com.zw.eureka809.protocol.v2019.encode.body.EnLogin19;
import com.zw.eureka809.protocol.v2019.encode.body.EnMainVehicleInfo19;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpBaseMsg19;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpCtrlMsg19;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpManageMsgRsp;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpManageMsgSnInform;
import com.zw.eureka809.protocol.v2019.encode.body.EnUpWarnMsg19;
import com.zw.eureka809.protocol.v2019.encode.body.zhongwei.EnUpWarnMsg19ZhongWei;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T809 指令编码器
 */
public class T809DataEncoder extends MessageToByteEncoder<Object> {

  private static final Logger log = LoggerFactory.getLogger(T809DataEncoder.class);
  private final T809Manager t809Manager;
  /**
   * Read only to choose the log label: 1 gives the main-link label, any other value the slave-link
   * label.
   */
  private final Integer linkType;
  /**
   * Shared cache of per-platform serial numbers and of sent frame bytes, written and read during
   * encode.
   */
  private final SystemCache systemCache;

  /**
   * 构造函数
   */
  public T809DataEncoder(T809Manager manager, Integer linkType, SystemCache systemCache) {
    this.t809Manager = manager;
    this.linkType = linkType;
    this.systemCache = systemCache;
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, Object object, ByteBuf out) {
    // The remote address appears in every log line and is also the lookup key when the header has
    // no platform id and no center id.
    String channelAddress = ctx.channel().remoteAddress().toString();
    // A byte array is taken as a complete frame: it is written as-is with no new serial or
    // timestamp, and nothing is cached or saved for it.
    if (object instanceof byte[]) {
      out.writeBytes((byte[]) object);
      log.warn("{}T809-补发-Encode:{}", channelAddress, CoderUtil.getHexBytes((byte[]) object));
      return;
    }
    String linkTypeMsg = (linkType == 1) ? "主链路" : "从链路";
    String original = "";
    int centerId = 0;
    int dataType = 0;
    T809PlatformParam t809PlatformParam = null;
    T809Message message = (T809Message) object;
    T809MsgHead msgHead = message.getMsgHead();
    try {
      int msgId = msgHead.getMsgID();
      centerId = msgHead.getMsgGNSSCenterId();
      String platId = msgHead.getPlatId();
      // A blank platId is resolved in one of two ways: a center id below 1 (0 or negative) falls
      // back to the channel address, otherwise the channel's domain name plus the center id are
      // used.
      if (StringUtils.isBlank(platId)) {
        if (centerId < 1) {
          platId = t809Manager.getPlateIdByChannel(channelAddress);
        } else {
          String domainName = MsgUtil.getDomainNameByChannel(ctx.channel());
          platId = t809Manager.getPlatformIdByHostAndCenterId(domainName, centerId);
        }
      }
      t809PlatformParam = t809Manager.getT809PlatformParamByPlateId(platId);
      // Without platform parameters nothing is written, and original stays empty, so the finally
      // block saves nothing.
      if (t809PlatformParam == null) {
        log.warn("[{}|{}]T809-Encode:未获取到平台信息({})", channelAddress, centerId, linkTypeMsg);
        return;
      }

      // 数据类型, 消息体中带有 dataType 时使用 dataType
      dataType =  msgId;
      // The body is round-tripped through JSON so that any body type can supply an optional
      // dataType field. For example, msgId 4608 with a body dataType of 4610 gives dataType 4610,
      // which then takes the caller-serial branch below.
      JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(message.getMsgBody()));
      if (null != jsonObject && jsonObject.containsKey("dataType")) {
        dataType =  jsonObject.getInteger("dataType");
      }

      // 生成消息序列号
      Long nowTime = SystemTimeClock.nowSecondTimestamp();
      Integer msgSn;
      // For dataTypes 4610, 5122 and 5123, the serial already in the header is kept and recorded
      // in the cache. Every other dataType gets its serial from the cache, keyed by platform id
      // and dataType, with the current second as time.
      switch (dataType) {
        case 4610:
        case 5122:
        case 5123:
          systemCache.setDataTypeMsgSn(platId, dataType, msgHead.getMsgSN(), nowTime);
          msgSn = msgHead.getMsgSN();
          break;
        default:
          msgSn = systemCache.getDataTypeMaxMsgSn(platId, dataType, nowTime);
          break;
      }
      // These four message ids switch to the platform's 1078 serial when the cache holds one. When
      // it is null, the serial chosen above is kept.
      switch (msgId) {
        case 6144:
        case 6400:
        case 6656:
        case 6912:
          Integer linkSn = systemCache.get1078SN(platId);
          msgSn = Objects.isNull(linkSn) ? msgSn : linkSn;
          break;
        default:
          break;
      }
      // 加密协议的处理
      if (t809PlatformParam.getProtocolType() == 1603) {
        msgHead.setEncryptFlag(1);  //加密标识位
        msgHead.setEncryptKey(nowTime);
      }
      msgHead.setMsgSN(msgSn);                  //消息流水号
      msgHead.setTime(nowTime);                 //更新发送时间戳
      //消息体
      T809EnCodeMsg codeMsg;
      // 公共消息体
      codeMsg = this.getCommonCodeMsg(msgId, message, t809PlatformParam);
      if (codeMsg == null) {
        // Of the branches here, only the 1603 mapping can return null; the others end in EnNobody
        // for unknown ids.
        switch (t809PlatformParam.getProtocolType()) {
          case 2302:
            codeMsg = this.getSiChuan2019CodeMsg(msgId, dataType, message, t809PlatformParam);
            break;
          case 1603:
            codeMsg = this.getCodeMsgByOilRepair(msgId, message, t809PlatformParam);
            break;
          case 27:
          case 100:
          case 1012:
          case 1013:
          case 1091:
          case 2601:
            codeMsg = this.getP2019CodeMsg(msgId, message, t809PlatformParam);
            break;
          case 1011:
            codeMsg = this.getP2019ZhongWeiCodeMsg(msgId, message, t809PlatformParam);
            break;
          default:
            codeMsg = this.getDefaultCodeMsg(msgId, message, t809PlatformParam);
            break;
        }
      }
      // For example, protocol 1603 with msgId 5120 gets null from the oil-repair mapping and lands
      // here, producing EnMainVehicleInfo.
      if (codeMsg == null) {
        codeMsg = this.getDefaultCodeMsg(msgId, message, t809PlatformParam);
      }
      if (codeMsg == null) {
        return;
      }
      // 构建数据
      ByteBuf byteBuf = codeMsg.toBody();
      byte[] bodyBytes = null;
      if (byteBuf != null) {
        // The array is sized by writerIndex so that the whole written body is copied.
        bodyBytes = new byte[byteBuf.writerIndex()];
        byteBuf.readBytes(bodyBytes);
      }
      // 信息头
      ByteBuf msgBuf = codeMsg.toBuf(bodyBytes, t809PlatformParam);
      // 完整报文
      ByteBuf buf = codeMsg.toBufMeg(msgBuf);
      // This hex string serves both the log and the finally-block save, and it becomes non-empty
      // only once a full frame exists.
      original = ConverUtil.getHexBuf(buf);
      log.info("[{}|{}|{}]T809-{}-Encode:{}", channelAddress, t809PlatformParam.getCenterId(),
          msgHead.getMsgIdHex(), linkTypeMsg, original);
      // The frame is copied to an array so that exactly the same bytes go to the channel and into
      // the resend cache.
      byte[] msgBytes = new byte[buf.readableBytes()];
      buf.readBytes(msgBytes);
      out.writeBytes(msgBytes);
      // 数据缓存, 补发
      systemCache.setPlateDataTypeMsgSn(t809PlatformParam.getId(), dataType, msgSn, msgBytes);
      ReferenceCountUtil.release(buf);
    } catch (Exception e) {
      // Exceptions are logged with the whole message as JSON and are not rethrown, so one bad
      // message does not propagate out of the pipeline.
      log.error("[{}|{}|{}]T809-{}-Encode异常:{}", channelAddress, centerId, msgHead.getMsgIdHex(),
          linkTypeMsg, JSON.toJSONString(message), e);
    } finally {
      // A non-blank original implies the platform parameters were found, so the manager receives a
      // non-null parameter object here.
      if (StringUtils.isNotBlank(original)) {
        t809Manager.saveEncodeInstruct(msgHead, dataType, t809PlatformParam, original);
      }
    }
  }

  /**
   * 获取油补协议编码消息体
   *
   * @param msgId  消息id
   * @param msg    指令
   * @param param  平台参数
   */
  private T809EnCodeMsg getCodeMsgByOilRepair(int msgId, T809Message msg,
      T809PlatformParam param) {

    // Only 4608 and 4864 have oil-repair encoders. Any other id returns null, which sends the
    // caller to the default mapping.
    T809EnCodeMsg codeMsg = null;
    switch (msgId) {
      // 车辆动态信息交换消息
      case 4608:
        codeMsg = new EnUpExgMsgByOilRepair(msg, param);
        break;
      // 上报车辆基础信息
      case 4864:
        codeMsg = new EnUpBaseMsgByOilRepair(msg);
        break;
      default:
        break;
    }
    return codeMsg;
  }


  /**
   * 公共指令消息体
   *
   * @param msgId             消息id
   * @param msg               指令
   * @param t809PlatformParam 平台参数
   */
  private T809EnCodeMsg getCommonCodeMsg(int msgId, T809Message msg, T809PlatformParam t809PlatformParam) {
    // A null result means the id is not a common message, and protocol-specific dispatch then
    // takes over.
    T809EnCodeMsg codeMsg = null;
    switch (msgId) {
      //主链路注销
      case 4099:
        codeMsg = new EnMainLogout(msg, t809PlatformParam);
        break;
      //主链路断开通知
      case 4103:
        codeMsg = new EnMainBreak(msg);
        break;
      //链路关闭通知
      case 4104:
        codeMsg = new EnBranClose(msg);
        break;
      //时效口令上报
      case 5888:
        codeMsg = new EnAgingPwdUpData(msg);
        break;
      //从链路连接应答
      case 36866:
        codeMsg = new EnBranConAck(msg);
        break;
      //发送总数通知
      case 37121:
        codeMsg = new EnTotalSendBreak(msg);
        break;
      default:
        break;
    }
    return codeMsg;
  }

  /**
   * 获取2019中位协议编码消息体
   *
   * @param msgId      消息id
   * @param msg        指令
   * @param t809PlatformParam 平台参数
   */
  private T809EnCodeMsg getP2019ZhongWeiCodeMsg(int msgId, T809Message msg, T809PlatformParam t809PlatformParam) {

    // Only the alarm upload (5120) has a variant of its own here; every other id uses the shared
    // 2019 mapping.
    if (msgId == 5120) {
      return new EnUpWarnMsg19ZhongWei(msg,t809PlatformParam);
    }
    return getP2019CodeMsg(msgId, msg, t809PlatformParam);
  }

  /**
   * 获取2019协议编码消息体
   *
   * @param msgId      消息id
   * @param msg        指令
   * @param param 平台参数
   */
  private T809EnCodeMsg getP2019CodeMsg(int msgId, T809Message msg, T809PlatformParam param) {
    T809EnCodeMsg codeMsg;
    // Several vehicle-related ids share EnMainVehicleInfo19. Any unlisted id gets EnNobody, so
    // this mapping never returns null.
    switch (msgId) {
      //上传车辆信息
      case 4608:
      case 5890:
      case 6144:
      case 6400:
      case 6656:
      case 6912:
      case 7936:
        codeMsg = new EnMainVehicleInfo19(msg,param);
        break;
      //登录请求
      case 4097:
        codeMsg = new EnLogin19(msg);
        break;
      //平台管理消息应答
      case 4354:
        codeMsg = new EnUpManageMsgRsp(msg);
        break;
      //管理消息流水号通知
      case 4355:
        codeMsg = new EnUpManageMsgSnInform(msg);
        break;
      //上传车辆报警信息
      case 5120:
        codeMsg = new EnUpWarnMsg19(msg,param);
        break;
      //平台间信息交换
      case 4864:
      case 4866:
        codeMsg = new EnExchange19(msg);
        break;
      //上报车辆基础信息
      case 5632:
        codeMsg = new EnUpBaseMsg19(msg,param);
        break;
      //车辆控制信息
      case 5376:
        codeMsg = new EnUpCtrlMsg19(msg,param);
        break;
      default:
        codeMsg = new EnNobody(msg);
        break;
    }
    return codeMsg;
  }

  /**
   * 获取四川地标 2019 编码消息体
   *
   * @param msgId      消息id
   * @param dataType   数据类型
   * @param msg           指令
   * @param t809PlatformParam 平台参数
   */
  private T809EnCodeMsg getSiChuan2019CodeMsg(int msgId, int dataType, T809Message msg, T809PlatformParam t809PlatformParam) {
    // Selection here uses dataType rather than msgId. For example, msgId 4864 with dataType 4865
    // gives EnExchange, while dataType 4866 falls to the 2019 mapping by msgId and gives
    // EnExchange19.
    switch (dataType) {
      // 平台间信息交换
      case 4865:
        return new EnExchange(msg, t809PlatformParam);
      // 车辆信息
      case 5122:
      case 5123:
      case 5124:
      case 5125:
      case 5126:
        return new EnMainVehicleInfo(msg, t809PlatformParam);
      default:
        return this.getP2019CodeMsg(msgId, msg, t809PlatformParam);
    }
  }

  /**
   * 获取默认编码消息体
   *
   * @param msgId      消息id
   * @param msg           指令
   * @param t809PlatformParam 平台参数
   */
  private T809EnCodeMsg getDefaultCodeMsg(int msgId, T809Message msg, T809PlatformParam t809PlatformParam) {
    T809EnCodeMsg codeMsg;
    // This is the last-resort mapping, used for unknown protocol types and after a null from the
    // oil-repair mapping. Unlisted ids get EnNobody, so it always returns an encoder.
    switch (msgId) {
      //平台间信息交换
      case 4864:
      case 4866:
        codeMsg = new EnExchange(msg,t809PlatformParam);
        break;
      //车辆信息
      case 4608:
      case 5120:
      case 5376:
      case 5632:
      case 5890:
      case 6144:
      case 6400:
      case 6656:
      case 6912:
        codeMsg = new EnMainVehicleInfo(msg,t809PlatformParam);
        break;
      //主动安全防控消息
      case 7168:
        codeMsg = new EnUpReventionMsg(msg,t809PlatformParam);
        break;
      //登录请求
      case 4097:
        codeMsg = new EnLogin(msg,t809PlatformParam);
        break;
      default:
        codeMsg = new EnNobody(msg);
        break;
    }

    return codeMsg;
  }
}
