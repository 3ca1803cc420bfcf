/*
 * Boots the data-analysis Spring Boot service with custom config, Swagger, Feign clients and
 * scheduling, then starts script hot-loading watched over the local ./libPath and ./scriptPath
 * directories.
 */
package com.ruoyi.analysis;

import com.ruoyi.common.security.annotation.EnableCustomConfig;
import com.ruoyi.common.security.annotation.EnableRyFeignClients;
import com.ruoyi.common.swagger.annotation.EnableCustomSwagger2;
import com.windforce.framework.agent.ScriptHotLoadWatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 数据分析启动程序
 */
@EnableCustomConfig
@EnableCustomSwagger2
@EnableRyFeignClients
@SpringBootApplication
@EnableScheduling
public class TdAnalysisApplication {

    private static final Logger log = LoggerFactory.getLogger(TdAnalysisApplication.class);


    public static void main(String[] args) {
        SpringApplication.run(TdAnalysisApplication.class, args);
        try {
            // Runs only after the Spring context is up; any exception here is caught and only
            // logged, so the service keeps running without hot-loading.
            ScriptHotLoadWatch.start("./libPath", "./scriptPath");
            log.info("数据分析模块:热加载功能,启动成功");
        } catch (Exception e) {
            log.info("数据分析模块:热加载功能,启动失败");
        }
        System.out.println("(♥◠‿◠)ﾉﾞ  数据分析模块启动成功   ლ(´ڡ`ლ)ﾞ");
    }

}
