/*
 * Searches a game server's hourly user-log files over a window of at most seven whole days and
 * returns one page of matching JSON lines. logRetrieval validates the request through
 * logRetrievalHandle and sets a Redis flag that makes other searches fail while it is set.
 * fileDataHandle then submits one pool task per hour of each calendar day, and each task in
 * timeFileExport may copy its file over SFTP into a local cache directory before reading its
 * lines. The collected lines are filtered by their #time field and by quoted text conditions, then
 * sliced for paging.
 */
package com.ruoyi.analysis.service.impl;

import com.alibaba.fastjson.JSON;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.ruoyi.analysis.domain.AnalysisLinuxFileLog;
import com.ruoyi.analysis.domain.po.LogRetrievalPO;
import com.ruoyi.analysis.domain.po.LogRetrievalQueryPO;
import com.ruoyi.analysis.service.IAnalysisLinuxFileLogService;
import com.ruoyi.analysis.service.IJournalRetrievalService;
import com.ruoyi.common.core.exception.ServiceException;
import com.ruoyi.common.core.utils.StringUtils;
import com.ruoyi.common.core.web.page.TableDataInfo;
import com.ruoyi.common.redis.service.RedisService;
import com.ruoyi.common.security.utils.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JournalRetrievalServiceImpl implements IJournalRetrievalService {

    /**
     * Account and, below, password for the SSH login that timeFileExport opens on port 22.
     */
    @Value("${meta.data.linuxAccount}")
    private String linuxAccount;

    @Value("${meta.data.linuxPassword}")
    private String linuxPassword;

    /**允许连接的日志服务器地址*/
    @Value("${meta.data.linuxHosts}")
    private List<String> linuxHosts;

    /**
     * Holds the per-day fetch records that decide whether a day's files are downloaded again.
     */
    @Autowired
    private IAnalysisLinuxFileLogService iAnalysisLinuxFileLogService;

    private static final String projectName = "lucky";

    /**
     * Environment segment used twice in the remote path built in fileDataHandle.
     */
    private static final String settingType = "test";

    /**
     * Local cache directory; each copied file is stored here as serverId_log.yyyy-MM-dd-HH_0 and
     * read back from here.
     */
    private static final String localFilePath = "/btjb/lucky/log";

    /**
     * Key of one global Redis flag set while a search runs; it is not scoped per user or server.
     */
    private static final String LOG_KEY = "log_key";

    @Autowired
    private RedisService redisService;

    private static final Logger log  = LoggerFactory.getLogger(JournalRetrievalServiceImpl.class);


    /**日志检索线程池*/
    private static ThreadPoolExecutor executorService = new ThreadPoolExecutor(10, 12,
            1000, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>(1000),
            Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());

    /**
     * 日志控制台检索
     *
     * @param logRetrievalPO
     */
    @Override
    public TableDataInfo logRetrieval(LogRetrievalPO logRetrievalPO) {
        // Collects every line that passes the time-window and condition filters, before paging.
        List<String> dataList = new ArrayList<>();
        log.info("用户={},进行日志检索",SecurityUtils.getUsername());
        //参数处理
        LogRetrievalQueryPO logRetrievalQueryPO = logRetrievalHandle(logRetrievalPO);
        //如果有缓存数据就抛异常给前端
        if (redisService.hasKey(LOG_KEY)) {
            throw new ServiceException("当前有进程正在查询中,请稍后再试...");
        }
        // Set before any work starts and deleted in the finally block; the 15-second expiry also
        // ends the flag on its own, even while a long search is still running.
        redisService.setCacheObject(LOG_KEY, true);
        redisService.expire(LOG_KEY, 15);//默认15s缓存
        try {
            TableDataInfo tableDataInfo = new TableDataInfo();
            // Futures come back in day-then-hour order, so index 0 is hour 00 of the first day.
            List<Future<List<String>>> fileDataFutureList = fileDataHandle(logRetrievalPO, logRetrievalQueryPO);
            //有限次轮询等待第一个文件的结果
            int number = 0;
            // Polls only the first hour's future, up to 21 one-second sleeps; the future.get()
            // calls below still block without a timeout on every task.
            while (number <= 20) {
                number++;
                if (fileDataFutureList.get(0).isDone()) {
                    break;
                }
                try {
                    //每秒循环一次
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            List<String> fileDataALLList = new ArrayList<>();
            for (Future<List<String>> future : fileDataFutureList) {
                try {
                    //查询拿出所有文件地址下的行数据
                    List<String> fileDataList = future.get();
                    fileDataALLList.addAll(fileDataList);
                } catch (Exception e) {
                    // A failed task only loses that hour's lines; the search continues with the
                    // remaining futures.
                    log.info("文件取出结果时,存在失败");
                }
            }
            //按照起始时间和结束时间筛选内容
            Date startTime = logRetrievalPO.getLogTime().get(0);
            // logTime must hold at least two dates, start then end; both bounds are inclusive in
            // the comparison below.
            Date endTime = logRetrievalPO.getLogTime().get(1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < fileDataALLList.size(); i++) {
                if (fileDataALLList.get(i) != null) {
                    // Each line must be a JSON object with a #time value in yyyy-MM-dd HH:mm:ss; a
                    // non-JSON line throws from parseObject, and a missing or unparsable #time
                    // aborts the whole search with a ServiceException that carries the line.
                    Map<String, Object> dataMap = JSON.parseObject(fileDataALLList.get(i));
                    Date fileTime = null;
                    try {
                        fileTime = sdf.parse(dataMap.get("#time").toString());
                    } catch (Exception e) {
                        throw new ServiceException("文件存在异常时间,请联系管理员!" + fileDataALLList.get(i));
                    }
                    //如果文件时间大于开始时间并小于结束时间
                    if ((fileTime.getTime() >= startTime.getTime()) && (fileTime.getTime() <= endTime.getTime())) {
                        //如果没有查询条件,直接加到总数列表
                        if (logRetrievalQueryPO.getConditionList() != null && logRetrievalQueryPO.getConditionList().size() >= 0) {
                            // A line is kept only when it contains every condition fragment as
                            // plain text, e.g. "level":"ERROR" matches {"level":"ERROR"} but not
                            // {"level": "ERROR"} with a space.
                            String forData = fileDataALLList.get(i);
                            boolean allContained = logRetrievalQueryPO.getConditionList().stream()
                                    .allMatch(subString -> forData.contains(subString));
                            if (allContained) {
                                dataList.add(fileDataALLList.get(i));
                            }
                        }else {
                            // Reached when the request had no search list, so every line in the
                            // time window is kept.
                            dataList.add(fileDataALLList.get(i));
                        }
                    }
                }
            }
            //分页处理
            int startIndex = (logRetrievalPO.getPageNum() - 1) * logRetrievalPO.getPageSize();
            // Bounds are clamped to the list size: with 45 matches and pageSize 20, pageNum 3
            // gives startIndex 40 and endIndex 45, so 5 rows; pageNum 4 gives startIndex 60 and
            // endIndex 45, so subList(45, 45) is empty.
            int endIndex = Math.min(startIndex + logRetrievalPO.getPageSize(), dataList.size());
            List<String> currentPageList = dataList.subList(Math.min(startIndex, endIndex), endIndex);
            // Total is the full filtered count, not the size of the returned page.
            tableDataInfo.setTotal(dataList.size());
            tableDataInfo.setCode(200);
            tableDataInfo.setRows(currentPageList);
            log.info("用户:{},日志检索完毕", SecurityUtils.getUsername());
            return tableDataInfo;
        } finally {
            // Clears the flag after success or any exception so later searches are not refused for
            // the rest of the 15 seconds.
            redisService.deleteObject(LOG_KEY);
        }
    }

    /**
     * Validates the request and converts it into the query form: the server id, the window as
     * yyyy-MM-dd HH:mm:ss strings and, only when searchList is non-empty, the text fragments lines
     * must contain. Throws ServiceException for a window over 7 whole days or an IP absent from
     * linuxHosts.
     */
    public LogRetrievalQueryPO logRetrievalHandle(LogRetrievalPO logRetrievalPO) {
        LogRetrievalQueryPO logRetrievalQueryPO = new LogRetrievalQueryPO();
        logRetrievalQueryPO.setServerId(logRetrievalPO.getServerId());
        long millisecondPerDay = 1000 * 60 * 60 * 24;
        // Whole days by integer division: a span of 7 days 23 hours gives 7 and passes, 8 days
        // gives 8 and is rejected, and an end before the start gives a negative value that also
        // passes.
        long daysBetween = (logRetrievalPO.getLogTime().get(1).getTime() - logRetrievalPO.getLogTime().get(0).getTime()) / millisecondPerDay;
        //是否大于间隔时间7天
        if (daysBetween > 7) {
            throw new ServiceException("暂只支持间隔时间为7天的时间!");
        }
        // The request IP must appear in the configured host list, since it is the address each SSH
        // session connects to.
        if (!linuxHosts.contains(logRetrievalPO.getServerIp())) {
            throw new ServiceException("服务器地址未配置,请联系管理员!");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logRetrievalQueryPO.setStartTime(sdf.format(logRetrievalPO.getLogTime().get(0)));
        logRetrievalQueryPO.setEndTime(sdf.format(logRetrievalPO.getLogTime().get(1)));

        if (logRetrievalPO.getSearchList() != null && logRetrievalPO.getSearchList().size() != 0) {
            String symbol = "\"";
            List<String> conditionList = new ArrayList<>();
            for (int i = 0; i < logRetrievalPO.getSearchList().size(); i++) {
                Map<String, String> map = logRetrievalPO.getSearchList().get(i);
                // With joinIn=level and value=ERROR this yields "level":"ERROR"; an empty value
                // yields just "level", which matches any line containing that quoted key.
                String condition = symbol + map.get("joinIn") + symbol;
                if (!StringUtils.isEmpty(map.get("value"))) {
                    condition = condition + ":" + symbol + map.get("value") + symbol;
                }
                conditionList.add(condition);
            }
            logRetrievalQueryPO.setConditionList(conditionList);
            return logRetrievalQueryPO;
        } else {
            return logRetrievalQueryPO;
        }
    }


    /**
     * Builds one download-and-read task per hour of every calendar day in the window, in day then
     * hour order, and inserts one fetch record per day as it goes.
     */
    public List<Future<List<String>>> fileDataHandle(LogRetrievalPO logRetrievalPO, LogRetrievalQueryPO logRetrievalQueryPO) {
        List<Future<List<String>>> fileDataList = new ArrayList<>();
        DateTimeFormatter formatterSpecific = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Parsing the datetime text into a LocalDate drops the time, so all 24 hours of the first
        // and last day are fetched; exact-time filtering happens later in logRetrieval.
        LocalDate startDate = LocalDate.parse(logRetrievalQueryPO.getStartTime(), formatter);
        LocalDate endDate = LocalDate.parse(logRetrievalQueryPO.getEndTime(), formatter);
        List<String> timeSlotList = new ArrayList<>();

        // Both end days are included; a window just under 8 days can touch 9 calendar days, giving
        // 216 hourly tasks, which fit in the pool's 1000-slot queue.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            timeSlotList.add(startDate.format(formatterSpecific));
            startDate = startDate.plusDays(1);
        }
        List<String> timeAllList = new ArrayList<String>();

        //将天数补齐变成:yyyy-MM-dd-HH
        for (int i = 0; i < timeSlotList.size(); i++) {
            for (int z = 0; z < 24; z++) {
                // Zero-pads hours 0 to 9 so names read like yyyy-MM-dd-05.
                if (z <= 9) {
                    String hourTime = timeSlotList.get(i) + "-0" + z;
                    timeAllList.add(hourTime);
                } else {
                    String hourTime = timeSlotList.get(i) + "-" + z;
                    timeAllList.add(hourTime);
                }
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //判断接口更新时效性
        Map<String, Boolean> fileMap = new HashMap<>();
        // Per day, download again when there is no record, or when the latest record was created
        // on the same day as its file day; otherwise download only if the local copy of hour 00 is
        // missing.
        for (int i = 0; i < timeSlotList.size(); i++) {
            AnalysisLinuxFileLog analysisLinuxFileLog = iAnalysisLinuxFileLogService.queryServerUpToDateLog(logRetrievalPO.getServerId(), timeSlotList.get(i));
            //第一次默认更新
            if (analysisLinuxFileLog == null || StringUtils.isEmpty(analysisLinuxFileLog.getFileTime())) {
                fileMap.put(timeSlotList.get(i), true);
            } else {
                //判断当前接口是否今天
                String createTime = sdf.format(analysisLinuxFileLog.getCreateTime());
                if (createTime.equals(analysisLinuxFileLog.getFileTime())) {
                    fileMap.put(timeSlotList.get(i), true);
                } else {
                    // Only the hour-00 file stands for the whole day; the other hours of that day
                    // are not checked locally.
                    String fileName = "log." + timeSlotList.get(i) + "-00_0";
                    File file = new File(localFilePath + "/" + logRetrievalPO.getServerId() + "_" + fileName);
                    boolean exists = file.exists();
                    fileMap.put(timeSlotList.get(i), !exists);
                }
            }
        }
        String recordTime = "";
        for (int i = 0; i < timeAllList.size(); i++) {
            // The first 10 characters are the yyyy-MM-dd day, which keys fileMap and the per-day
            // record.
            String specificDateFor = timeAllList.get(i).substring(0, 10);
            Boolean linuxObtain = fileMap.get(specificDateFor);
            String fileName = "log." + timeAllList.get(i) + "_0";
            String remoteFilePath = "/btjb/lucky/serverlog/" + settingType + "/gameserver/" + settingType + "_game_" + logRetrievalPO.getServerId() + "/logs/userlog/" + fileName;

            // The local name prefixes the remote file name with the server id, so different
            // servers do not overwrite each other's files in the shared directory.
            String fileAddress = localFilePath + "/" + logRetrievalPO.getServerId() + "_" + fileName;
            // Submitted at once to the pool; the caller collects the futures in this order.
            fileDataList.add(timeFileExport(remoteFilePath, fileAddress, linuxObtain, logRetrievalPO.getServerIp()));

            //日期更新服务器保存日志
            if (!specificDateFor.equals(recordTime)) {
                // Hours arrive in day order, so this inserts exactly one record per day, when that
                // day's first hour is submitted and whether or not its downloads later succeed.
                recordTime = specificDateFor;
                AnalysisLinuxFileLog analysisLinuxFileLog = new AnalysisLinuxFileLog();
                analysisLinuxFileLog.setServerId(logRetrievalPO.getServerId());
                analysisLinuxFileLog.setFileTime(specificDateFor);
                iAnalysisLinuxFileLogService.insertAnalysisLinuxFileLog(analysisLinuxFileLog);
            }
        }
        return fileDataList;
    }

    /**
     * Submits one pool task that, when linuxObtain is true, copies the remote file to fileAddress
     * over SFTP, then reads the local file line by line. Failures inside the task are logged and
     * return the lines read so far, often none; when the queue is full, submit throws
     * RejectedExecutionException to the caller.
     */
    public  Future<List<String>> timeFileExport(String remoteFilePath, String fileAddress, Boolean linuxObtain, String serverIp) {
        return executorService.submit(() -> {
            List<String> lineList = new ArrayList<>();
            try {
                if (linuxObtain) {
                    Session session = null;
                    try {
                        JSch jsch = new JSch();
                        //linux 用户名,ip,端口号
                        session = jsch.getSession(linuxAccount, serverIp, 22);
                        session.setPassword(linuxPassword);
                        session.setConfig("StrictHostKeyChecking", "no");
                        session.connect();
                    } catch (Exception e) {
                        // After a failed connect, openChannel below throws, the outer catch logs
                        // it, and the task returns an empty list.
                        log.info("连接linux获取文件异常,请联系管理员");
                    }

                    Channel channel = session.openChannel("sftp");
                    ChannelSftp channelSftp = (ChannelSftp) channel;
                    try {
                        channel.connect();
                        // Replaces any existing local file at fileAddress; channel and session are
                        // closed afterwards even when the copy fails.
                        channelSftp.get(remoteFilePath, fileAddress);
                    } finally {
                        channelSftp.disconnect();
                        session.disconnect();
                    }
                }
                //拿到本地文件数据
                try (FileInputStream fileInputStream = new FileInputStream(fileAddress);
                     Scanner scanner = new Scanner(fileInputStream)) {
                    // Each text line becomes one list entry, later parsed as JSON by logRetrieval;
                    // the cached file is read even when no download was made.
                    while (scanner.hasNextLine()) {
                        lineList.add(scanner.nextLine());
                    }
                } catch (IOException e) {
                    // A missing or unreadable local file ends here, and the task returns the lines
                    // read so far, usually none.
                    e.printStackTrace();
                }
            }catch (Exception e){
                log.info("异常线程池: 获取文件解析异常,地址={},异常={}",remoteFilePath,e.getMessage());
            }
            return lineList;
        });
    }
}
