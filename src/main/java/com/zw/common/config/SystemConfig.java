package com.zw.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/** System settings (prefix system) */
@Data
@Component
@ConfigurationProperties(prefix = "system")
public class SystemConfig {

    /** Keep each sent frame for resending */
    private boolean storage809Cache;
}
