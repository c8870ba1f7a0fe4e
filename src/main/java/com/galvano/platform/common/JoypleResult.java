/*
 * Holds either success content or a failure code and message, with status 1 meaning success and 0
 * used by the failure factory. getFailResult leaves the content null and fills the error fields
 * through setError, which returns the same object so calls can be chained.
 */
package com.galvano.platform.common;

public class JoypleResult<T> {
    private int _status;
    private T _content;
    private int _errorCode;
    private String _errorMessage;

    public static JoypleResult<Void> getSuccessResult() {
        return new JoypleResult<Void>(1, null);
    }

    public static <T> JoypleResult<T> getSuccessResult(T content) {
        return new JoypleResult<T>(1, content);
    }

    public static <T> JoypleResult<T> getFailResult(int errorCode, String errorMessage) {
        JoypleResult<T> result = new JoypleResult<T>(0, null);
        result.setError(errorCode, errorMessage);
        return result;
    }

    /**
     * Leaves the status at 0, so isSuccess returns false, and no method changes the status
     * afterwards.
     */
    public JoypleResult() {
    }

    public JoypleResult(int status, T content) {
        _status = status;
        _content = content;
    }

    public JoypleResult<T> setError(int errorCode, String errorMessage) {
        _errorCode = errorCode;
        _errorMessage = errorMessage;
        return this;
    }

    public boolean isSuccess() {
        return _status == 1;
    }

    public T getContent() {
        return _content;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

}
