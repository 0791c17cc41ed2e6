package com.zw.common.domain.t809;

/** Marker of a decoded JT/T 809 message body */
public interface T809MsgBody {
}
