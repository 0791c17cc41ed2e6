package com.zw.eureka809.support;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.domain.message.Message;
import com.zw.common.redis.RedisHelper;
import com.zw.common.redis.RedisKeyVariable;
import com.zw.common.utils.T809ConstantUtil;
import com.zw.eureka809.fegin.FeginClient;
import com.zw.eureka809.manager.ChannelManager;
import com.zw.eureka809.manager.T809Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The whole gateway with real Redis; F3's receiving side is a mock that records what the gateway
 * hands on, F3's commands go through {@code POST /receivef3/message}.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class GatewayTestBase {

    /**
     * Ids start from the clock so runs against the same Redis don't reuse keys. For example, 12345
     * ms mod 100000 gives 1234500, so the first id is 1234501. The maximum, 9999900, fits an int.
     */
    private static final AtomicInteger PLATFORM_IDS = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 100);

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected RedisHelper redisHelper;

    @Autowired
    protected T809Manager t809Manager;

    @Autowired
    protected ChannelManager channelManager;

    @MockBean
    protected FeginClient feginClient;

    /** Messages handed to F3 */
    protected final List<Message> toF3 = new CopyOnWriteArrayList<>();

    @BeforeEach
    void recordF3() {
        // This is set before every test because @MockBean mocks are reset after each test.
        doAnswer(invocation -> {
            toF3.add(invocation.getArgument(0));
            return "success";
        }).when(feginClient).sendMessage(any());
    }

    /** Configures a new platform in Redis and returns its id */
    protected String configurePlatform(int protocolType, int superiorPort, int downLinkPort) {
        String id = String.valueOf(PLATFORM_IDS.incrementAndGet());
        JSONObject param = new JSONObject();
        param.put("id", id);
        param.put("platformId", "13000000001");
        // 1001 is the centre id that every test frame carries.
        param.put("centerId", 1001);
        param.put("ip", "127.0.0.1");
        param.put("port", superiorPort);
        param.put("userId", 10001);
        param.put("password", "pass1234");
        param.put("downLinkIp", "127.0.0.1");
        param.put("downLinkPort", downLinkPort);
        param.put("protocolType", protocolType);
        // m1, ia1 and ic1 are the JT/T 809 encryption constants. The encrypted-frame test encrypts
        // with the parameters read back from this entry.
        param.put("m1", 30000000);
        param.put("ia1", 20000000);
        param.put("ic1", 20000);
        redisHelper.set(String.format(RedisKeyVariable.SUPERIOR_809_PLATFORM_PARAM, id), param.toJSONString(), 0);
        return id;
    }

    /**
     * A platform of this protocol type with both links up: slave-link server started (0x0C03), main
     * link logged in (0x1001 answered by 0x1002 with verify code 77), slave link connected and
     * authenticated (0x9001 answered by 0x9002).
     */
    protected SuperiorPeer loggedIn(int protocolType) throws Exception {
        // This chooses the 30-byte 2019 head or the 22-byte one for the peer's frames.
        boolean v2019 = T809ConstantUtil.get2019ProtocolType(protocolType);
        SuperiorPeer peer = new SuperiorPeer(v2019);
        int downLinkPort = SuperiorPeer.freePort();
        peer.platId = configurePlatform(protocolType, peer.port(), downLinkPort);
        command(0x0C03, peer.platId, t809(0, 0, null));
        command(0x1001, peer.platId, t809(0, 0, null));
        // This discards the gateway's 0x1001 login request.
        peer.nextMain();
        // The body is result 0 followed by verify code 77 as an int. The slave link must present
        // the same 77.
        peer.sendMain(0x1002, 1, 1001, new byte[] {0, 0, 0, 0, 77});
        // F3 receiving 0x1002 shows that the login is processed before the slave link connects.
        await(() -> !toF3(0x1002).isEmpty());
        peer.connectSlave(downLinkPort);
        peer.sendSlave(0x9001, 1, 1001, new byte[] {0, 0, 0, 77});
        // This discards the 0x9002 answer.
        peer.nextSlave();
        // Setup traffic is dropped, so tests see only their own messages.
        toF3.clear();
        return peer;
    }

    /** Sends one F3 command: desc {msgID, t809PlatId, extra desc fields} and data */
    protected void command(int msgId, String platId, Object data, Object... descPairs) throws Exception {
        JSONObject desc = new JSONObject();
        desc.put("msgID", msgId);
        desc.put("t809PlatId", platId);
        // Pairs are key then value. An odd count throws on the missing value.
        for (int i = 0; i < descPairs.length; i += 2) {
            desc.put((String) descPairs[i], descPairs[i + 1]);
        }
        JSONObject msg = new JSONObject();
        msg.put("desc", desc);
        msg.put("data", data);
        // The HTTP result is not checked. Effects are observed through Redis, sockets and toF3.
        mockMvc.perform(post("/receivef3/message").param("msg", msg.toJSONString()));
    }

    /** A JT/T 809 message for F3's data: head {msgID, msgSN} and body */
    protected static JSONObject t809(int msgId, int msgSn, Object body) {
        JSONObject head = new JSONObject();
        head.put("msgID", msgId);
        head.put("msgSN", msgSn);
        JSONObject message = new JSONObject();
        message.put("msgHead", head);
        message.put("msgBody", body);
        return message;
    }

    /** A vehicle body {vehicleNo, vehicleColor, dataType, data} */
    protected static JSONObject vehicle(int dataType, Object data) {
        JSONObject body = new JSONObject();
        body.put("vehicleNo", "A12345");
        body.put("vehicleColor", 1);
        body.put("dataType", dataType);
        body.put("data", data);
        return body;
    }

    /** Messages handed to F3 with this message id */
    protected List<Message> toF3(int msgId) {
        List<Message> found = new ArrayList<>();
        for (Message m : toF3) {
            if (m.getDesc().getMsgID() == msgId) {
                found.add(m);
            }
        }
        return found;
    }

    /** Waits up to 5 s for the condition, then asserts it */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 × 20 ms = 5 s.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static JSONObject json(Object o) {
        // The JSON round trip turns any message object into a JSONObject.
        return JSON.parseObject(JSON.toJSONString(o));
    }
}
