package com.soltafen.benefit.ygex.app.api;

/**
 * Reply wrapper of every API call: result tells success, message the server's text, data the
 * payload.
 */
public class Result<T> {

    private boolean result;
    private String message;
    private T data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

}
