package com.netease.bugo.sdk.open;

/**
 * 平台事件回调
 */
public interface BugoEventHandler {

    /**
     * @param id    事件id
     * @param param 事件参数
     */
    void onEvent(int id, String param);
}
