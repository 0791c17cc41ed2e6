package com.zw.eureka809.fegin;

import com.zw.common.domain.message.Message;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/** F3: receives what the gateway hands on (url: f3.url) */
@FeignClient(name = "f3", url = "${f3.url}")
public interface FeginClient {

    /**
     * The reply is text; T809Manager does not look at it.
     */
    @PostMapping("/t809/receive")
    String sendMessage(@RequestBody Message message);
}
