/*
 * Starts the Spring Boot gateway, scanning every com.zw package for components and enabling Feign
 * clients such as the F3 client.
 */
package com.zw.eureka809;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/** JT/T 809 gateway between F3 and a superior supervision platform */
@SpringBootApplication(scanBasePackages = "com.zw")
@EnableFeignClients
public class Eureka809Application {

    public static void main(String[] args) {
        SpringApplication.run(Eureka809Application.class, args);
    }
}
