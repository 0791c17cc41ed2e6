package com.zw.eureka809.manager;

import com.zw.common.domain.t809.body.module.ElectronicWaybill;
import com.zw.common.domain.t809.body.module.T809DriverInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last driver information and electronic waybill that F3 sent up, by plate number */
public class T809MsgUpManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so the plate and the report must both be
     * non-null before they are stored.
     */
    public static Map<String, T809DriverInfo> t809DriverInfoMap = new ConcurrentHashMap<>();

    public static Map<String, ElectronicWaybill> electronicWaybillMap = new ConcurrentHashMap<>();
}
