// Stand-in for the framework's date helpers.
package com.ruoyi.common.core.utils;

import java.util.Date;

public class DateUtils {

    public static Date getNowDate() {
        return new Date();
    }
}
