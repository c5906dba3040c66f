/*
 * Receives the outcome of one login attempt as a cancel, a failure with code and message, or a
 * success.
 */
package com.netease.bugo.sdk;

/**
 * Result of a login started through Game.login or Game.autoLogin; exactly one method is called.
 */
public interface LoginCallback {

    void onCancel();

    void onFailure(int code, String msg);

    /**
     * @param msg the user as JSON, with id and name
     */
    void onSuccess(String msg);
}
