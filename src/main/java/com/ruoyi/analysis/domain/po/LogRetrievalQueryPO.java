/*
 * Search conditions in text form: the server, the start and end as yyyy-MM-dd HH:mm:ss strings,
 * and the "joinIn":"value" fragments a kept log line has to contain.
 */
package com.ruoyi.analysis.domain.po;

import java.util.List;

/**
 * 日志控制台检索条件
 */
public class LogRetrievalQueryPO {

    private String serverId;

    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;

    /**
     * Same yyyy-MM-dd HH:mm:ss text form as startTime.
     */
    private String endTime;

    /** 每行须包含的 "joinIn":"value" */
    private List<String> conditionList;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<String> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<String> conditionList) {
        this.conditionList = conditionList;
    }
}
