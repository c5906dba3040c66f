/*
 * Three outcomes of one login request; each authorizer documents its own array layout.
 */
package com.netease.bugo.sdk.login;

/**
 * Result of one login request; what params holds is agreed between an authorizer and its handler.
 */
public interface AuthCallback {
    void onSuccess(Object[] params);

    void onFailure(Object[] params);

    void onCancel(Object[] params);
}
