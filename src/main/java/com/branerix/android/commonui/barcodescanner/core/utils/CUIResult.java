package com.branerix.android.commonui.barcodescanner.core.utils;

/**
 * Holds either data or an error message; the other stays null.
 */
public class CUIResult<T> {
    private T mData;
    private String mError;

    public CUIResult(T data) {
        mData = data;
    }

    public CUIResult(String error) {
        mError = error;
    }

    public T getData() {
        return mData;
    }

    public String getError() {
        return mError;
    }
}
