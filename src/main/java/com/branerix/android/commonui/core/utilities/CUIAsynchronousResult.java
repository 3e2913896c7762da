/*
 * Carries an asynchronous outcome as either a result or an error string; each constructor fills
 * one field and leaves the other null.
 */
package com.branerix.android.commonui.core.utilities;

public class CUIAsynchronousResult<R> {
    private R mResult;
    private String mError;

    public CUIAsynchronousResult(R result) {
        mResult = result;
    }

    public CUIAsynchronousResult(String error) {
        mError = error;
    }

    public R getResult() {
        return mResult;
    }

    public String getError() {
        return mError;
    }
}
