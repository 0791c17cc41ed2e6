/*
 * Holds one T809Platform per platform id, built from its JSON settings in Redis db 0 on first
 * lookup and then cached. startT809Main connects a client (link type 1), sends 0x1001 and forwards
 * every message it receives to F3. startT809Server binds a server on the down-link port (link type
 * 2); its accepted channels are registered with ChannelManager, and their messages go to
 * T809ServerMessageHandler. All links share one event loop group and a decoder, encoder and
 * handler pipeline. A 0x1202 position that finds the main link down is queued on its platform and
 * later resent in 0x1203 batches.
 */
package com.zw.eureka809.manager;

import com.alibaba.fastjson.JSON;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809MsgHead;
import com.zw.common.domain.t809.T809PlatformParam;
import com.zw.common.domain.t809.body.LoginAck;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.ReGpsInfo;
import com.zw.common.domain.t809.body.module.T809GpsInfo;
import com.zw.common.domain.t809.body.module.VehicleGps;
import com.zw.common.redis.RedisHelper;
import com.zw.common.redis.RedisKeyVariable;
import com.zw.common.utils.JsonUtil;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.component.SystemCache;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.handle.t809.T809ServerMessageHandler;
import com.zw.eureka809.protocol.coder.factory.T809DataDecoder;
import com.zw.eureka809.protocol.coder.factory.T809DataEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/** The superior platforms: their settings from Redis, the main link and the slave-link server of each */
@Component
public class T809Manager {

    private static final Logger log = LoggerFactory.getLogger(T809Manager.class);

    /** One line per raw frame sent or received */
    private static final Logger instructLog = LoggerFactory.getLogger("T809_INSTRUCT");

    /** Redis db of the platform settings */
    private static final int PARAM_DB = 0;

    /** Positions in one 0x1203 */
    private static final int MAX_HISTORY_LOCATIONS = 5;

    @Autowired
    private RedisHelper redisHelper;

    @Autowired
    private SystemCache systemCache;

    @Autowired
    private FeginClient feginClient;

    @Autowired
    private ChannelManager channelManager;

    /**
     * Injected as a lazy proxy, so the handler bean is first resolved when a slave-link message is
     * handled.
     */
    @Lazy
    @Autowired
    private T809ServerMessageHandler serverMessageHandler;

    /**
     * One NIO group runs every main-link client and slave-link server; close shuts it down when
     * the bean is destroyed.
     */
    private final EventLoopGroup group = new NioEventLoopGroup();

    /**
     * Filled on a platform's first lookup and never emptied here, so its Redis settings are read
     * once per process.
     */
    private final Map<String, T809Platform> platforms = new ConcurrentHashMap<>();

    /** Platform id of each open link, by remote address */
    private final Map<String, String> channelPlatIds = new ConcurrentHashMap<>();

    @PreDestroy
    public void close() {
        group.shutdownGracefully();
    }

    /** The platform with its settings from Redis; null when it is not configured */
    public T809Platform getT809PlatFormByPlatId(String platId) {
        // A blank id returns null without a Redis read.
        if (StringUtils.isBlank(platId)) {
            return null;
        }
        T809Platform platform = platforms.get(platId);
        if (platform == null) {
            // With id 12, the key is superior_809_platform_param_12 in db 0; a missing or blank
            // value means the platform is not configured.
            String json = redisHelper.get(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_PARAM, platId), PARAM_DB);
            if (StringUtils.isBlank(json)) {
                return null;
            }
            // If two threads load the same id at once, computeIfAbsent keeps one T809Platform and
            // both callers get it.
            platform = platforms.computeIfAbsent(platId, id -> new T809Platform(JSON.parseObject(json, T809PlatformParam.class)));
        }
        return platform;
    }

    public T809PlatformParam getT809PlatformParamByPlateId(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        return platform == null ? null : platform.getPlatformParam();
    }

    /** The settings of a platform whose link of the type (1 main, 2 slave) has been started; else null */
    public T809PlatformParam getPlatformInfoByPlateId(String platId, Integer linkType) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        if (platform == null) {
            return null;
        }
        // linkType 1 selects the main client channel; any other value selects the slave-link
        // server channel.
        Channel channel = linkType == 1 ? platform.getMainChannel() : platform.getServerChannel();
        return channel == null ? null : platform.getPlatformParam();
    }

    public String getPlateIdByChannel(String remoteAddress) {
        return channelPlatIds.get(remoteAddress);
    }

    /** The known platform whose superior platform is at this host with this center id */
    public String getPlatformIdByHostAndCenterId(String domainName, Integer centerId) {
        // Only cached platforms are searched, so one never looked up by id is not found; the first
        // match in map order wins.
        return platforms.values().stream().map(T809Platform::getPlatformParam)
                .filter(p -> Objects.equals(p.getIp(), domainName) && Objects.equals(p.getCenterId(), centerId))
                .map(T809PlatformParam::getId).findFirst().orElse(null);
    }

    /** Connects the main link and sends 0x1001 */
    public boolean startT809Main(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        if (platform == null) {
            return false;
        }
        // An active main link counts as success, so repeat calls don't reconnect.
        if (platform.getMainChannel() != null && platform.getMainChannel().isActive()) {
            return true;
        }
        T809PlatformParam param = platform.getPlatformParam();
        // Both SystemCache calls run before connecting, so they run on every attempt, including
        // ones that fail.
        systemCache.getMsgSnsByplateId(platId);
        SystemCache.initLoncationCount(platId);
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(pipeline(param, 1, new MainLinkHandler(platform)));
        // Blocks until the connect finishes; Netty rejects this wait on one of its own event loop
        // threads.
        ChannelFuture future = bootstrap.connect(param.getIp(), param.getPort()).awaitUninterruptibly();
        if (!future.isSuccess()) {
            log.error("{}主链路连接失败:{}:{}", platId, param.getIp(), param.getPort(), future.cause());
            return false;
        }
        Channel channel = future.channel();
        platform.setMainChannel(channel);
        // The remote address maps to the platform id until the close listener removes it and
        // clears the main channel, letting the next start reconnect.
        channelPlatIds.put(channel.remoteAddress().toString(), platId);
        channel.closeFuture().addListener(f -> {
            channelPlatIds.remove(channel.remoteAddress().toString());
            platform.setMainChannel(null);
        });
        // A true result means connected and 0x1001 sent; the 0x1002 answer arrives later in
        // MainLinkHandler.
        sendMessageToMainChannel(MsgUtil.getT809Message(0x1001, param.getCenterId(), param), platId);
        return true;
    }

    /** Sends 0x1003 and closes the main link */
    public void stopT809Main(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        Channel channel = platform == null ? null : platform.getMainChannel();
        if (channel == null) {
            return;
        }
        T809PlatformParam param = platform.getPlatformParam();
        // The CLOSE listener closes the link once the 0x1003 write completes, whether or not it
        // succeeded, and the waits return only after the link is closed.
        write(channel, MsgUtil.getT809Message(0x1003, param.getCenterId()), platId)
                .addListener(ChannelFutureListener.CLOSE).awaitUninterruptibly();
        channel.closeFuture().awaitUninterruptibly();
    }

    /** Opens the slave-link server on the platform's down-link port */
    public boolean startT809Server(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        if (platform == null) {
            return false;
        }
        // A bound server counts as success; its port stays bound until closeT809Server.
        if (platform.getServerChannel() != null) {
            return true;
        }
        T809PlatformParam param = platform.getPlatformParam();
        ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(pipeline(param, 2, new SlaveLinkHandler(platId)));
        ChannelFuture future = bootstrap.bind(param.getDownLinkPort()).awaitUninterruptibly();
        if (!future.isSuccess()) {
            log.error("{}从链路服务启动失败:{}", platId, param.getDownLinkPort(), future.cause());
            return false;
        }
        platform.setServerChannel(future.channel());
        log.info("{}从链路服务启动:{}", platId, param.getDownLinkPort());
        return true;
    }

    /** Closes the slave-link server and its slave link */
    public void closeT809Server(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        if (platform == null || platform.getServerChannel() == null) {
            return;
        }
        // Closing the listening channel does not close accepted links, so the slave link is closed
        // next through ChannelManager with code 1.
        platform.getServerChannel().close().awaitUninterruptibly();
        platform.setServerChannel(null);
        channelManager.invalidateBranchChannel(platId, 1);
    }

    /**
     * Sends on the main link. A 0x1202 position that cannot be sent because the link is down is kept
     * for {@link #toQueueT809UpEexMsgHistoryLocation(String)}.
     */
    public void sendMessageToMainChannel(T809Message msg, String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        Channel channel = platform == null ? null : platform.getMainChannel();
        // An active main link gets the message at once; otherwise it is dropped with a warning,
        // unless it is a position kept below.
        if (channel != null && channel.isActive()) {
            write(channel, msg, platId);
            return;
        }
        // Only a 0x1200 whose body has data type 0x1202 is kept, read by converting the body
        // through JSON; nothing is kept for an unknown platform.
        MainVehicleInfo info = msg.getMsgHead().getMsgID() == 0x1200 ? JsonUtil.cast(msg.getMsgBody(), MainVehicleInfo.class) : null;
        if (platform != null && info != null && Objects.equals(info.getDataType(), 0x1202)) {
            platform.getKeptLocations().add(msg);
        }
        log.warn("{}主链路未连接,未发送:{}", platId, msg.getMsgHead().getMsgIdHex());
    }

    public void sendToBranchByPlateId(T809Message msg, String platId) {
        // Sends whenever a slave channel is held, without checking whether it has passed
        // authentication.
        Channel channel = channelManager.getBranchChannel(platId);
        if (channel == null) {
            log.warn("{}从链路未连接,未发送:{}", platId, msg.getMsgHead().getMsgIdHex());
            return;
        }
        write(channel, msg, platId);
    }

    /** Sends the kept 0x1202 positions as 0x1203, at most 5 positions of one vehicle in each */
    public void toQueueT809UpEexMsgHistoryLocation(String platId) {
        T809Platform platform = getT809PlatFormByPlatId(platId);
        // Nothing is drained while the main channel is unset, so kept positions wait for a later
        // call.
        if (platform == null || platform.getMainChannel() == null) {
            return;
        }
        Map<String, List<MainVehicleInfo>> byVehicle = new LinkedHashMap<>();
        T809Message kept;
        // poll empties the queue, grouping positions by plate number and colour in the order each
        // vehicle first appears.
        while ((kept = platform.getKeptLocations().poll()) != null) {
            MainVehicleInfo info = JsonUtil.cast(kept.getMsgBody(), MainVehicleInfo.class);
            byVehicle.computeIfAbsent(info.getVehicleNo() + "-" + info.getVehicleColor(), k -> new ArrayList<>()).add(info);
        }
        for (List<MainVehicleInfo> infos : byVehicle.values()) {
            // Each vehicle's positions go out in batches of MAX_HISTORY_LOCATIONS: 12 kept
            // positions give three 0x1203 messages holding 5, 5 and 2.
            for (int from = 0; from < infos.size(); from += MAX_HISTORY_LOCATIONS) {
                List<VehicleGps> gpsList = new ArrayList<>();
                for (MainVehicleInfo info : infos.subList(from, Math.min(from + MAX_HISTORY_LOCATIONS, infos.size()))) {
                    // Each kept 0x1202 carries its position as T809GpsInfo; only its gps goes into
                    // the batch.
                    gpsList.add(JsonUtil.cast(info.getData(), T809GpsInfo.class).getGps());
                }
                ReGpsInfo reGpsInfo = new ReGpsInfo();
                reGpsInfo.setGnssCnt(gpsList.size());
                reGpsInfo.setGpsList(gpsList);
                MainVehicleInfo body = new MainVehicleInfo();
                body.setVehicleNo(infos.get(0).getVehicleNo());
                body.setVehicleColor(infos.get(0).getVehicleColor());
                body.setDataType(0x1203);
                body.setData(reGpsInfo);
                // Each batch is wrapped in 0x1200 with the vehicle's plate and colour and sent
                // through sendMessageToMainChannel.
                sendMessageToMainChannel(MsgUtil.getT809Message(0x1200, platform.getPlatformParam().getCenterId(), body), platId);
            }
        }
    }

    public void saveDecodeInstruct(T809MsgHead head, int dataType, T809PlatformParam platformParam, String original) {
        saveInstruct("decode", head, dataType, platformParam, original);
    }

    public void saveEncodeInstruct(T809MsgHead head, int dataType, T809PlatformParam platformParam, String original) {
        saveInstruct("encode", head, dataType, platformParam, original);
    }

    private void saveInstruct(String direction, T809MsgHead head, int dataType, T809PlatformParam param, String original) {
        // Writes one line per frame: direction, platform id (or - when settings are unknown),
        // message id in hex, data type and the raw frame text.
        instructLog.info("{}|{}|{}|{}|{}", direction, param == null ? "-" : param.getId(), head.getMsgIdHex(), dataType, original);
    }

    private ChannelFuture write(Channel channel, T809Message msg, String platId) {
        // The platform id is filled only when the head has none, so one set by the caller is kept.
        if (StringUtils.isBlank(msg.getMsgHead().getPlatId())) {
            msg.getMsgHead().setPlatId(platId);
        }
        return channel.writeAndFlush(msg);
    }

    private ChannelInitializer<SocketChannel> pipeline(T809PlatformParam param, int linkType, ChannelHandler handler) {
        // The head version is fixed when the initializer is built; protocol type 100 gives 2019,
        // and 1 gives 2011.
        int version = T809ConstantUtil.getVersion(param.getProtocolType());
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                // Every new channel gets its own decoder and encoder but shares the handler passed
                // in, which sits last so it receives decoded T809Message objects.
                ch.pipeline().addLast(new T809DataDecoder(T809Manager.this, linkType, version),
                        new T809DataEncoder(T809Manager.this, linkType, systemCache), handler);
            }
        };
    }

    /** Keeps the 0x1002 answer and hands every message of the main link to F3 */
    private class MainLinkHandler extends SimpleChannelInboundHandler<T809Message> {

        private final T809Platform platform;

        MainLinkHandler(T809Platform platform) {
            this.platform = platform;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, T809Message msg) {
            // The login answer's result and verify code are stored on the platform, and the
            // message is still forwarded to F3 like any other.
            if (msg.getMsgHead().getMsgID() == 0x1002) {
                LoginAck ack = JsonUtil.cast(msg.getMsgBody(), LoginAck.class);
                platform.setLoginResult(ack.getResult());
                platform.setVerifyCode(ack.getVerifyCode());
                log.info("{}主链路登录应答:{}", platform.getPlatformParam().getId(), ack);
            }
            // The Feign call runs on this link's event loop thread and holds it until F3 answers.
            feginClient.sendMessage(MsgUtil.getToPlateMsg(msg, platform.getPlatformParam().getId()));
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Only logs; the link is not closed here.
            log.error("{}主链路异常", platform.getPlatformParam().getId(), cause);
        }
    }

    /** One per accepted slave link: keeps the channel and hands each message to T809ServerMessageHandler */
    @ChannelHandler.Sharable
    private class SlaveLinkHandler extends SimpleChannelInboundHandler<T809Message> {

        private final String platId;

        SlaveLinkHandler(String platId) {
            this.platId = platId;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // Each accepted link is registered unauthenticated, replacing any earlier channel kept
            // for the platform.
            channelPlatIds.put(ctx.channel().remoteAddress().toString(), platId);
            channelManager.addBranchChannel(platId, ctx.channel(), false);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            channelPlatIds.remove(ctx.channel().remoteAddress().toString());
            // Removal is by this exact channel, so an older link that closes after a newer one was
            // accepted leaves the newer one in place.
            channelManager.removeBranchChannel(platId, ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, T809Message msg) {
            // Every slave-link message goes to T809ServerMessageHandler with its channel context.
            serverMessageHandler.handle(ctx, msg);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            log.error("{}从链路异常", platId, cause);
        }
    }
}
