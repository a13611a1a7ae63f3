package com.cyvotor.android.api.model;

/**
 * Result of the legacy AsyncTasks: a status (0 is success), the result, or the exception that made it fail.
 */
public class Response<T> {

    private int status;
    private Exception throwable;
    private T result;

    public Response(int status) {
        this.status = status;
    }

    public Response(int status, Exception throwable) {
        this.status = status;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return status == 0;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Exception getThrowable() {
        return throwable;
    }
}
