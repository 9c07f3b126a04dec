/*
 * Response envelope that Gson fills from the server's JSON. Only code 200 counts as success, and
 * RequestHandler turns any other code into a failure.
 */
package com.fennelin.onestart.http.model;

/**
 * 统一接口数据结构
 */
public class HttpData<T> {

    /** 返回码 */
    private int code;
    /** 提示语 */
    private String message;
    /** 数据 */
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

    /**
     * 是否请求成功
     */
    public boolean isRequestSuccess() {
        return code == 200;
    }
}
