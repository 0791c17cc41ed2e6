/*
 * Lombok bean of a playback control type, a fastTime and a dateTime.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

/** Playback control (0x9A02) */
@Data
public class DownPlaybackMsgControl {

    private Integer controlType;
    private Integer fastTime;
    private Long dateTime;

}
