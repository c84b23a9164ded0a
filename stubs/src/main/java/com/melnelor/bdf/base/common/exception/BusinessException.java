// Stand-in for the maker's base framework library (com.melnelor.bdf).
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String pattern, Object... args) {
        super(MessageFormat.format(pattern, args));
    }

    public BusinessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
