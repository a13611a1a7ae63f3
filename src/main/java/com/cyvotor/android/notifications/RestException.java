package com.cyvotor.android.notifications;

/**
 * Error of a REST request: the HTTP status code (or an own code such as 1000 for no connection) and its message.
 */
public class RestException extends Exception {

    private int httpStatusCode;

    public RestException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
