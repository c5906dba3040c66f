/*
 * The answer path for the channel implementation's login, logout, pay and call.
 */
package com.netease.bugo.pointsdk.common.callbacks;

/**
 * Result of one channel SDK call: data on success, message and code on failure.
 */
public interface ApiCallback {
    void onSuccess(String data);

    void onFailure(String msg, int code);
}
