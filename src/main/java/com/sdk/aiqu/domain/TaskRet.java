/*
 * An immutable server answer built by GetDataImpl.taskRet; missing fields read as code 0 and empty
 * text, and data holds the data field as text.
 */
package com.sdk.aiqu.domain;

public class TaskRet {
    private final int code;
    private final String msg;
    private final String data;

    public TaskRet(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
