package com.netease.bugo.sdk.open;

/**
 * 平台回调
 */
public interface BugoCallback {

    /**
     * @param msg 回调结果
     */
    void onGetMessage(String msg);
}
