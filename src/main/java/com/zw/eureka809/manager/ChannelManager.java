package com.zw.eureka809.manager;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/** The slave link of each platform and whether it has passed 0x9001 */
@Component
public class ChannelManager {

    private static final Logger log = LoggerFactory.getLogger(ChannelManager.class);

    private final Map<String, Channel> branchChannels = new ConcurrentHashMap<>();

    /**
     * Kept apart from branchChannels, because a channel is stored from the moment it connects and
     * is marked here only once authenticated.
     */
    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();

    /** Keeps the platform's slave channel, authenticated or not yet */
    public void addBranchChannel(String platId, Channel channel, boolean auth) {
        branchChannels.put(platId, channel);
        if (auth) {
            authenticated.add(platId);
        } else {
            authenticated.remove(platId);
        }
    }

    public Channel getBranchChannel(String platId) {
        return branchChannels.get(platId);
    }

    /** True while the platform's slave link is NOT authenticated */
    public boolean checkBranchStatus(String platId) {
        // An unknown platform is not in the set, so the result is true.
        return !authenticated.contains(platId);
    }

    /**
     * Closes the platform's slave link and marks it unauthenticated. Codes: 1 slave-link server
     * closed, 2 closed on F3's command, 3 message before authentication, 4 logout by the superior
     * platform.
     */
    public void invalidateBranchChannel(String platId, int code) {
        // The flag is dropped before the close, so checkBranchStatus is already true while the
        // channel closes.
        authenticated.remove(platId);
        Channel channel = branchChannels.remove(platId);
        if (channel != null) {
            channel.close();
        }
        log.info("{}从链路失效:{}", platId, code);
    }

    /** Forgets a slave channel that has closed */
    public void removeBranchChannel(String platId, Channel channel) {
        // The two-argument remove acts only if this channel is still the stored one, so the late
        // close of an old link leaves a newer link and its flag alone.
        if (branchChannels.remove(platId, channel)) {
            authenticated.remove(platId);
        }
    }
}
