/*
 * Holds one server reply: a code, a message and typed data. The reply counts as a success only
 * when code equals HttpConsts.CODE_SUCCESS.
 */
package com.mellevia.sdk.http;

/**
 * 请求服务器返回值
 */
public class RequestSyncResult<Result> {

    public int code;
    public String msg;
    public Result data;

    public boolean isSuccess() {
        return code == HttpConsts.CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return " RequestSyncResult: " +
                "code_" + code +
                ", msg_" + msg +
                ", obj_" + data;
    }
}
