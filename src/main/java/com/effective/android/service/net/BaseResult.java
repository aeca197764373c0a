package com.effective.android.service.net;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every API answer: {"recode": int (0 = success), "errmsg": string, "result": data}.
 */
public class BaseResult<T> {
    @SerializedName("recode")
    private int errorCode;
    @SerializedName("errmsg")
    private String errorMsg;
    @SerializedName("result")
    private T data;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    /** The failure as one line for the error log. */
    public String getPostErrorMsg() {
        return "errorCode=" + errorCode + ",errorMsg=" + errorMsg;
    }
}
