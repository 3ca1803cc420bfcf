/*
 * Contract for the console log search that returns one page of matching raw lines.
 */
package com.ruoyi.analysis.service;

import com.ruoyi.analysis.domain.po.LogRetrievalPO;
import com.ruoyi.common.core.web.page.TableDataInfo;

public interface IJournalRetrievalService {


    TableDataInfo logRetrieval(LogRetrievalPO logRetrievalPO);
}
