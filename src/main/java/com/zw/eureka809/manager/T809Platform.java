package com.zw.eureka809.manager;

import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.T809PlatformParam;

import io.netty.channel.Channel;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.Data;

/** One superior platform: its settings and links */
@Data
public class T809Platform {

    private T809PlatformParam platformParam;

    /** Main link, client of the superior platform */
    private volatile Channel mainChannel;

    /** Listening channel of the slave-link server */
    private volatile Channel serverChannel;

    /** RESULT of the last 0x1002 */
    private volatile Integer loginResult;

    /** VERIFY_CODE of the last 0x1002, checked against 0x9001 */
    private volatile Long verifyCode;

    /** 0x1202 positions that could not be sent while the main link was down */
    private final Queue<T809Message> keptLocations = new ConcurrentLinkedQueue<>();

    /**
     * Only the settings are given here; the links, login result and verify code start null, and
     * the kept queue starts empty.
     */
    public T809Platform(T809PlatformParam platformParam) {
        this.platformParam = platformParam;
    }
}
