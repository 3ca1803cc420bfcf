// Stand-in for the framework's table page result (not served by any registry): the JSON body of a page.
package com.ruoyi.common.core.web.page;

import java.util.List;

public class TableDataInfo {

    private long total;

    private List<?> rows;

    private int code;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<?> getRows() {
        return rows;
    }

    public void setRows(List<?> rows) {
        this.rows = rows;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
