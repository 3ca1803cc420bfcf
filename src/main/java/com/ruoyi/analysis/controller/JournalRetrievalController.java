/*
 * Exposes one POST endpoint that takes a log-search request body and returns a paged table of
 * matching raw log lines produced by the journal retrieval service.
 */
package com.ruoyi.analysis.controller;

import com.ruoyi.analysis.domain.po.LogRetrievalPO;
import com.ruoyi.analysis.service.IJournalRetrievalService;
import com.ruoyi.common.core.web.page.TableDataInfo;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/journalRetrieval")
public class JournalRetrievalController {

    @Autowired
    private IJournalRetrievalService iJournalRetrievalService;

    /**
     * 日志控制台检索
     *
     * @param logRetrievalPO 请求参数
     */
    @PostMapping("/logRetrieval")
    public TableDataInfo logRetrieval(@RequestBody LogRetrievalPO logRetrievalPO, HttpServletRequest request) {
        // Validation, the Redis busy flag, file fetching, filtering and paging all happen in the
        // service; a ServiceException thrown there propagates out of this method.
        return iJournalRetrievalService.logRetrieval(logRetrievalPO);
    }
}
