package com.melvavel.jimsdk.http.core;

/** The server's reply: {code, message, data}; code 200 is success. */
public class HttpData<T> {
    /**
     * Gson fills these by name from the reply's code, message and data.
     */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
