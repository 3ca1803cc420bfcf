/*
 * Request body of the log console search, bound from JSON: the server and its address, a
 * two-element time range, the conditions, and the page to return. The controller test posts
 * logTime as two yyyy-MM-dd HH:mm:ss strings, each searchList entry as an object with joinIn and
 * value, and pageSize 2.
 */
package com.ruoyi.analysis.domain.po;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日志控制台检索请求参数
 */
public class LogRetrievalPO {

    private String serverId;

    private String serverIp;

    /** 开始时间,结束时间 */
    private List<Date> logTime;

    /** 检索条件: joinIn, value */
    private List<Map<String, String>> searchList;

    /**
     * Counts from 1: with three matches and pageSize 2, page 1 holds the first two lines and page
     * 2 the third.
     */
    private Integer pageNum;

    private Integer pageSize;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public List<Date> getLogTime() {
        return logTime;
    }

    public void setLogTime(List<Date> logTime) {
        this.logTime = logTime;
    }

    public List<Map<String, String>> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<Map<String, String>> searchList) {
        this.searchList = searchList;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
