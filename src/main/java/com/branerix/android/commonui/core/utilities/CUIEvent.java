package com.branerix.android.commonui.core.utilities;

/**
 * Wraps data handed out once, such as a LiveData value that must be acted on only once even when
 * it is observed again after a configuration change.
 */
public class CUIEvent<T> {
    private final T mData;
    private boolean mHandled;

    public CUIEvent(T data) {
        mData = data;
    }

    /**
     * Returns the data the first time it is asked for, and null after that.
     */
    public T getDataIfNotHandled() {
        if (mHandled) {
            return null;
        }
        mHandled = true;
        return mData;
    }

    /**
     * Returns the data whether it has been handled or not.
     */
    public T peekData() {
        return mData;
    }
}
