/*
 * Forwarding ApiCallback whose target can be swapped: each result goes to whatever set() holds at
 * the moment the result arrives.
 */
package com.netease.bugo.pointsdk.common.callbacks;

/**
 * Holds the caller's callback of the current request; results go to the one set last, and are
 * dropped when none is set.
 */
public class ApiCallbackWrapper implements ApiCallback {
    private ApiCallback mCallback;

    /**
     * A result arriving after a later set() goes to the newer callback, not to the one whose
     * request produced it.
     */
    public void set(ApiCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(String data) {
        if (mCallback != null) {
            mCallback.onSuccess(data);
        }
    }

    @Override
    public void onFailure(String msg, int code) {
        if (mCallback != null) {
            mCallback.onFailure(msg, code);
        }
    }
}
