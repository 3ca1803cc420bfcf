/*
 * End-to-end tests of POST /journalRetrieval/logRetrieval. Each test writes hourly files of JSON
 * lines on the log host, which is read over SSH, then posts a search as user alice with pageSize
 * 2. Each then checks the JSON reply: the total and the rows of matching raw lines, or a refusal
 * message. The Redis key log_key acts as a busy lock, so it is cleared before every test. Each
 * test uses its own server ids and days, so local copies and fetch records from different tests
 * stay apart.
 */
package com.ruoyi.analysis.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ruoyi.analysis.domain.AnalysisLinuxFileLog;
import com.ruoyi.analysis.service.IAnalysisLinuxFileLogService;
import com.ruoyi.common.redis.service.RedisService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Runs against the real MariaDB, Redis and this machine's sshd (set up by .ci/run).
 * Each test uses its own servers and days.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JournalRetrievalControllerTest {

    /**
     * The two %s are the server id and the hour as yyyy-MM-dd-HH; server 31 and hour 2024-05-01-10
     * give .../test_game_31/logs/userlog/log.2024-05-01-10_0.
     */
    private static final String REMOTE = "/btjb/lucky/serverlog/test/gameserver/test_game_%s/logs/userlog/log.%s_0";

    /**
     * Both conditions have to hold. In the first test the empty #account_id value still keeps the
     * lines with accounts a1, a2 and a4, but drops the login line that has no #account_id key.
     */
    private static final String CONDITIONS = "[{\"joinIn\":\"#event_name\",\"value\":\"login\"},{\"joinIn\":\"#account_id\",\"value\":\"\"}]";

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private RedisService redisService;

    @Autowired
    private IAnalysisLinuxFileLogService analysisLinuxFileLogService;

    @BeforeEach
    void clearLock() {
        // A leftover log_key, for example from refusalsReachTheCaller failing before its delete,
        // would get every later search refused as busy.
        redisService.deleteObject("log_key");
    }

    /** Writes one hour's file on the log host and drops its local copy. */
    private static void remoteLog(String serverId, String hour, String... lines) throws IOException {
        Path remote = Path.of(String.format(REMOTE, serverId, hour));
        Files.createDirectories(remote.getParent());
        Files.write(remote, List.of(lines));
        // The local copy is named after the server and the remote file, for example
        // /btjb/lucky/log/31_log.2024-05-01-10_0. Deleting it makes the next search fetch the new
        // content instead of reading an old copy.
        Files.deleteIfExists(Path.of("/btjb/lucky/log", serverId + "_" + remote.getFileName()));
    }

    private static String line(String time, String event, String account) {
        // A null account leaves the #account_id key out of the line entirely.
        return "{\"#time\":\"" + time + "\",\"#event_name\":\"" + event + "\"" + (account == null ? "" : ",\"#account_id\":\"" + account + "\"") + "}";
    }

    private JSONObject search(String serverId, String start, String end, String searchList, int pageNum) {
        return search("127.0.0.1", serverId, start, end, searchList, pageNum);
    }

    private JSONObject search(String serverIp, String serverId, String start, String end, String searchList, int pageNum) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // SecurityUtils reads this header as the current user name, so the fetch records get
        // createBy alice.
        headers.set("username", "alice");
        // pageSize is fixed at 2, so three matches take two pages.
        String body = String.format("{\"serverId\":\"%s\",\"serverIp\":\"%s\",\"logTime\":[\"%s\",\"%s\"],\"searchList\":%s,\"pageNum\":%d,\"pageSize\":2}",
                serverId, serverIp, start, end, searchList, pageNum);
        // The reply is parsed as plain JSON, so a page (code, total, rows) and a refusal (message)
        // are both read the same way.
        return JSON.parseObject(restTemplate.postForObject("/journalRetrieval/logRetrieval", new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void searchKeepsLinesInRangeWithEveryConditionPageByPage() throws IOException {
        String a1 = line("2024-05-01 00:05:00", "login", "a1");
        String a2 = line("2024-05-01 10:15:00", "login", "a2");
        String a4 = line("2024-05-01 23:10:00", "login", "a4");
        remoteLog("31", "2024-05-01-00", a1);
        remoteLog("31", "2024-05-01-10", a2, line("2024-05-01 10:20:00", "logout", "a2"), line("2024-05-01 10:30:00", "login", null));
        remoteLog("31", "2024-05-01-23", a4, line("2024-05-01 23:45:00", "login", "a5"));

        // Of the six lines, the 10:20 logout fails the event condition, the 10:30 login has no
        // #account_id, and a5 at 23:45 is after the 23:30 end. That leaves a1, a2 and a4: a total
        // of 3.
        JSONObject first = search("31", "2024-05-01 00:00:00", "2024-05-01 23:30:00", CONDITIONS, 1);
        assertThat(first.getIntValue("code")).isEqualTo(200);
        assertThat(first.getIntValue("total")).isEqualTo(3);
        // The rows are the raw lines, in time order across the hourly files.
        assertThat(first.getJSONArray("rows")).containsExactly(a1, a2);
        assertThat(search("31", "2024-05-01 00:00:00", "2024-05-01 23:30:00", CONDITIONS, 2).getJSONArray("rows")).containsExactly(a4);
        // 21 hours have no file on the log host: their SSH sessions are closed all the same
        assertThat(Thread.getAllStackTraces().keySet()).noneMatch(t -> t.getName().startsWith("Connect thread"));
    }

    @Test
    void pastDayIsReadFromItsLocalCopyAndTodayIsFetchedAgain() throws IOException {
        String past = line("2024-05-02 00:30:00", "login", "b1");
        remoteLog("32", "2024-05-02-00", past);
        assertThat(search("32", "2024-05-02 00:00:00", "2024-05-02 23:59:59", "[]", 1).getJSONArray("rows")).containsExactly(past);
        // Files.write is used instead of remoteLog, so the local copy stays. The second search
        // still returns only b1's line, which shows that a past day is not fetched again.
        Files.write(Path.of(String.format(REMOTE, "32", "2024-05-02-00")), List.of(line("2024-05-02 00:40:00", "login", "b2")));
        assertThat(search("32", "2024-05-02 00:00:00", "2024-05-02 23:59:59", "[]", 1).getJSONArray("rows")).containsExactly(past);

        String today = LocalDate.now().toString();
        // LocalDate.now() uses the JVM's default time zone to pick the file for today.
        remoteLog("32", today + "-00", line(today + " 00:00:01", "login", "c1"));
        assertThat(search("32", today + " 00:00:00", today + " 23:59:59", "[]", 1).getIntValue("total")).isEqualTo(1);
        remoteLog("32", today + "-00", line(today + " 00:00:01", "login", "c1"), line(today + " 00:00:02", "login", "c2"));
        // When today's remote file grows to two lines, the total follows it from 1 to 2.
        assertThat(search("32", today + " 00:00:00", today + " 23:59:59", "[]", 1).getIntValue("total")).isEqualTo(2);
    }

    @Test
    void serversSharingADayKeepTheirOwnLocalCopies() throws IOException {
        String first = line("2024-05-06 00:30:00", "login", "e1");
        remoteLog("36", "2024-05-06-00", first);
        String second = line("2024-05-06 00:40:00", "login", "e2");
        remoteLog("37", "2024-05-06-00", second);
        // This search fetches and keeps server 36's copy for 2024-05-06 before server 37 searches
        // the same day.
        search("36", "2024-05-06 00:00:00", "2024-05-06 23:59:59", "[]", 1);
        assertThat(search("37", "2024-05-06 00:00:00", "2024-05-06 23:59:59", "[]", 1).getJSONArray("rows")).containsExactly(second);
        // Server 36 still gets e1, not e2 from server 37's fetch of the same day.
        assertThat(search("36", "2024-05-06 00:00:00", "2024-05-06 23:59:59", "[]", 1).getJSONArray("rows")).containsExactly(first);
    }

    @Test
    void fetchRecordKeepsTheCallerAndIsFound() throws IOException {
        remoteLog("35", "2024-05-05-00", line("2024-05-05 00:30:00", "login", "d1"));
        // The search is made only for its side effect: fetching the day writes a record in
        // analysis_linux_file_log.
        search("35", "2024-05-05 00:00:00", "2024-05-05 23:59:59", "[]", 1);

        // This gives the newest record for the server and day; createBy comes from the username
        // header sent by search.
        AnalysisLinuxFileLog newest = analysisLinuxFileLogService.queryServerUpToDateLog("35", "2024-05-05");
        assertThat(newest.getCreateBy()).isEqualTo("alice");
        assertThat(newest.getCreateTime()).isNotNull();
        assertThat(analysisLinuxFileLogService.selectAnalysisLinuxFileLogById(newest.getId()).getFileTime()).isEqualTo("2024-05-05");
        AnalysisLinuxFileLog filter = new AnalysisLinuxFileLog();
        filter.setServerId("35");
        // Only serverId is set on the filter; the check only needs the newest record to be among
        // those returned.
        assertThat(analysisLinuxFileLogService.selectAnalysisLinuxFileLogList(filter)).extracting(AnalysisLinuxFileLog::getId).contains(newest.getId());
    }

    @Test
    void refusalsReachTheCaller() throws IOException {
        // 2024-05-01 00:00:00 to 2024-05-09 00:00:01 spans just over 8 days, which is past the
        // 7-day limit.
        assertThat(search("33", "2024-05-01 00:00:00", "2024-05-09 00:00:01", "[]", 1).getString("message"))
                .isEqualTo("暂只支持间隔时间为7天的时间!");

        remoteLog("33", "2024-05-03-00", line("2024-05-03 00:30:00", "login", "f1"));
        // A file exists for the day, so only the unconfigured address accounts for the refusal.
        assertThat(search("127.0.0.2", "33", "2024-05-03 00:00:00", "2024-05-03 23:59:59", "[]", 1).getString("message"))
                .isEqualTo("服务器地址未配置,请联系管理员!");

        // A set log_key marks a search in progress, and the new search is refused rather than made
        // to wait.
        redisService.setCacheObject("log_key", true);
        assertThat(search("33", "2024-05-03 00:00:00", "2024-05-03 23:59:59", "[]", 1).getString("message"))
                .isEqualTo("当前有进程正在查询中,请稍后再试...");
        redisService.deleteObject("log_key");

        // A #time value that is not in yyyy-MM-dd HH:mm:ss form makes the search fail. startsWith
        // is used because the message goes on past its fixed part.
        remoteLog("34", "2024-05-04-00", "{\"#time\":\"05/04/2024\"}");
        assertThat(search("34", "2024-05-04 00:00:00", "2024-05-04 23:59:59", "[]", 1).getString("message"))
                .startsWith("文件存在异常时间,请联系管理员!");
    }
}
