/*
 * MyBatis mapper for records that pair a server id with a log-file day, read and written through
 * the file-log service layer.
 */
package com.ruoyi.analysis.mapper;

import com.ruoyi.analysis.domain.AnalysisLinuxFileLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * queryServerUpToDateLog receives fileTime as a yyyy-MM-dd day string from the retrieval service
 * and yields one record, or null when none matches, which the caller treats as a day never
 * fetched.
 */
public interface AnalysisLinuxFileLogMapper {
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
    AnalysisLinuxFileLog queryServerUpToDateLog(@Param("serverId") String serverId, @Param("fileTime") String fileTime);
}
