/*
 * Checks that once loggedIn(0) has both links up and authenticated, a 0x9005 keep-alive sent on
 * the slave link is answered there with 0x9006.
 */
package com.zw.eureka809;

import com.zw.eureka809.support.GatewayTestBase;
import com.zw.eureka809.support.SuperiorPeer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** F3's link commands */
class LinkCommandTest extends GatewayTestBase {

    @Test
    void mainLinkLogsInAndAnswersSlaveLink() throws Exception {
        try (SuperiorPeer peer = loggedIn(0)) {
            peer.sendSlave(0x9005, 2, 1001, new byte[0]);
            SuperiorPeer.Frame answer = peer.nextSlave();
            assertNotNull(answer);
            assertEquals(0x9006, answer.msgId);
        }
    }
}
