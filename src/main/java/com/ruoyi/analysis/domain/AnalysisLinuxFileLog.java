/*
 * Plain bean for one row of analysis_linux_file_log, recording that one server's log for one day
 * was fetched, by whom and when. The controller test reads createBy back as the request's username
 * header and fileTime as the yyyy-MM-dd day it searched.
 */
package com.ruoyi.analysis.domain;

import java.util.Date;

/**
 * 服务器日志文件拉取记录 analysis_linux_file_log
 */
public class AnalysisLinuxFileLog {

    /**
     * Database key; the controller test finds a record again by this id after looking it up by
     * server and day.
     */
    private Long id;

    /** 服务器id */
    private String serverId;

    /** 日志日期 yyyy-MM-dd */
    private String fileTime;

    private String createBy;

    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
