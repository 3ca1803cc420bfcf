/*
 * Service layer for the per-server, per-day log-fetch records: reads pass straight to the mapper,
 * while inserts are first stamped with the current time and the logged-in username. The retrieval
 * service reads the latest record for a server and day to decide whether that day's log files must
 * be copied again over SFTP, and writes a new record for each day it searches.
 */
package com.ruoyi.analysis.service.impl;

import com.ruoyi.analysis.domain.AnalysisLinuxFileLog;
import com.ruoyi.analysis.mapper.AnalysisLinuxFileLogMapper;
import com.ruoyi.analysis.service.IAnalysisLinuxFileLogService;
import com.ruoyi.common.core.utils.DateUtils;
import com.ruoyi.common.security.utils.SecurityUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AnalysisLinuxFileLogServiceImpl implements IAnalysisLinuxFileLogService {

    @Autowired
    private AnalysisLinuxFileLogMapper analysisLinuxFileLogMapper;


    /**
     * 查询
     *
     * @param id
     * @return
     */
    @Override
    public AnalysisLinuxFileLog selectAnalysisLinuxFileLogById(Long id) {
        return analysisLinuxFileLogMapper.selectAnalysisLinuxFileLogById(id);
    }

    /**
     * 查询列表
     *
     * @param analysisLinuxFileLog
     * @return
     */
    @Override
    public List<AnalysisLinuxFileLog> selectAnalysisLinuxFileLogList(AnalysisLinuxFileLog analysisLinuxFileLog) {
        return analysisLinuxFileLogMapper.selectAnalysisLinuxFileLogList(analysisLinuxFileLog);
    }

    /**
     * 新增log
     *
     * @param analysisLinuxFileLog
     * @return
     */
    @Override
    public int insertAnalysisLinuxFileLog(AnalysisLinuxFileLog analysisLinuxFileLog) {
        // The create time is what the retrieval service later compares with fileTime as a
        // yyyy-MM-dd string, so a record written on the same day as its file day makes the next
        // search of that day download its files again.
        analysisLinuxFileLog.setCreateTime(DateUtils.getNowDate());
        analysisLinuxFileLog.setCreateBy(SecurityUtils.getUsername());
        return analysisLinuxFileLogMapper.insertAnalysisLinuxFileLog(analysisLinuxFileLog);
    }

    /**
     * 查询服务器最新日志
     *
     * @param serverId
     * @return
     */
    @Override
    public AnalysisLinuxFileLog queryServerUpToDateLog(String serverId, String fileTime) {
        // Returns null when no record matches, which the caller treats as a first fetch.
        return analysisLinuxFileLogMapper.queryServerUpToDateLog(serverId, fileTime);
    }
}
