/*
 * Boot-level checks of the analysis module on a random port. The full context has to hold the
 * controller, both services, the mapper and the Redis helper; calling main has to start the
 * hot-load watch and log both start-up messages; and the Swagger 2 docs have to list the search
 * endpoint.
 */
package com.ruoyi.analysis;

import static org.assertj.core.api.Assertions.assertThat;

import com.ruoyi.analysis.controller.JournalRetrievalController;
import com.ruoyi.analysis.mapper.AnalysisLinuxFileLogMapper;
import com.ruoyi.analysis.service.IAnalysisLinuxFileLogService;
import com.ruoyi.analysis.service.IJournalRetrievalService;
import com.ruoyi.common.redis.service.RedisService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TdAnalysisApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void contextHoldsTheRealBeans() {
        // getBean(Class) throws if no bean of the type exists, and also if more than one does, so
        // the lookup itself is the main check.
        for (Class<?> type : new Class<?>[] {JournalRetrievalController.class, IJournalRetrievalService.class,
                IAnalysisLinuxFileLogService.class, AnalysisLinuxFileLogMapper.class, RedisService.class}) {
            assertThat(context.getBean(type)).isNotNull();
        }
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void mainStartsTheHotLoadWatch(CapturedOutput output) throws Exception {
        // Creates both folders relative to the working directory before main runs, because
        // registering a folder that does not exist with a WatchService throws.
        Files.createDirectories(Path.of("libPath"));
        Files.createDirectories(Path.of("scriptPath"));
        // Port 0 lets this second application take a free port next to the one the test context
        // already listens on.
        TdAnalysisApplication.main(new String[] {"--server.port=0"});
        assertThat(output).contains("数据分析模块:热加载功能,启动成功").contains("数据分析模块启动成功");
    }

    @Test
    void apiDocsListTheSearch() {
        // Springfox serves this JSON description of every mapped path.
        assertThat(restTemplate.getForObject("/v2/api-docs", String.class)).contains("/journalRetrieval/logRetrieval");
    }
}
