package com.pelsalor.livetv.util;

/**
 * 接口异常
 */
public class ApiException extends Exception {
    /**
     * Holds the code and message this exception was built from.
     */
    ErrorInfo errorInfo;

    /**
     * @param code    接口错误代码（可由errorInfo取得）
     * @param message 错误信息（可由errorInfo取得）
     */
    public ApiException( int code, String message ) {
        this( new ErrorInfo( code, message ) );
    }

    /**
     * @param code    接口错误代码（可由errorInfo取得）
     * @param message 错误信息（可由errorInfo取得）
     * @param cause   原始异常（可选）
     */
    public ApiException( int code, String message, Exception cause ) {
        this( new ErrorInfo( code, message ), cause );
    }

    public ApiException( ErrorInfo errorInfo ) {
        this( errorInfo, null );
    }

    /**
     * @param errorInfo
     * @param cause     原始异常（可选）
     */
    public ApiException( ErrorInfo errorInfo, Exception cause ) {
        // errorInfo must not be null, since its message becomes the exception message. cause may
        // be null.
        super( errorInfo.getMessage(), cause );
        this.errorInfo = errorInfo;
    }


    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
