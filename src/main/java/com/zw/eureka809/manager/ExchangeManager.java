package com.zw.eureka809.manager;

import com.zw.common.domain.t809.body.MainVehicleInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;
import org.springframework.stereotype.Component;

/** Vehicles whose positions are exchanged with the superior platform, by plate number and colour */
@Component
public class ExchangeManager {

    @Getter
    private final Map<String, MainVehicleInfo> exchangeInfos = new ConcurrentHashMap<>();

    /** Whether the exchange is on */
    @Getter
    @Setter
    private volatile boolean active;

    public void addExchangeInfo(MainVehicleInfo info) {
        // The key is plate number, "-", colour; removeExchangeInfo needs the same form. A second
        // add for the same vehicle replaces the first.
        exchangeInfos.put(info.getVehicleNo() + "-" + info.getVehicleColor(), info);
    }

    public void removeExchangeInfo(String key) {
        exchangeInfos.remove(key);
    }
}
