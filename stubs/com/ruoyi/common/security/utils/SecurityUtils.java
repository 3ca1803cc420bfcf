// Plain stand-in for the sign-in side: the user name that the gateway passes in the request header "username".
package com.ruoyi.common.security.utils;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityUtils {

    /** 当前请求的用户名, 请求之外为 null */
    public static String getUsername() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : attributes.getRequest().getHeader("username");
    }
}
