// Stand-in for the framework's string helpers: hands on to commons-lang3.
package com.ruoyi.common.core.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
