package com.zw.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/** Video resource server that answers the superior platform's video requests (prefix video) */
@Data
@Component
@ConfigurationProperties(prefix = "video")
public class VedioConfig {

    /**
     * Both stay null unless the video host and port properties are set.
     */
    private String checkResourceHost;
    private Integer checkResourcePort;
}
