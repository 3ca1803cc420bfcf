// Stand-in for the framework's business exception: its message is meant for the caller.
package com.ruoyi.common.core.exception;

public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
