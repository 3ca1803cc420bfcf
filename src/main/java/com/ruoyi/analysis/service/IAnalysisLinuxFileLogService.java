package com.ruoyi.analysis.service;

import com.ruoyi.analysis.domain.AnalysisLinuxFileLog;

import java.util.List;

public interface IAnalysisLinuxFileLogService {
    /**
     * 查询
     *
     * @param id
     * @return
     */
    AnalysisLinuxFileLog selectAnalysisLinuxFileLogById(Long id);

    /**
     * 查询列表
     *
     * @param analysisLinuxFileLog
     * @return
     */
    List<AnalysisLinuxFileLog> selectAnalysisLinuxFileLogList(AnalysisLinuxFileLog analysisLinuxFileLog);

    /**
     * 新增log
     *
     * @param analysisLinuxFileLog
     * @return
     */
    int insertAnalysisLinuxFileLog(AnalysisLinuxFileLog analysisLinuxFileLog);

    /**
     * 查询服务器最新日志
     *
     * @param serverId
     * @return
     */
    AnalysisLinuxFileLog queryServerUpToDateLog(String serverId, String fileTime);
}
