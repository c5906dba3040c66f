package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * ugc 服务接口
 */

public interface IUgc {
    /**
     * 开启ugc窗口
     *
     * @param callback 回调到lua的函数
     * @param context  回调时交还给lua的上下文
     * @param pageId   页面的ID
     * @param url      页面地址
     * @param extra    页面参数(json)
     */
    Object[] show(final LuaObject callback, Object context, final String pageId, final String url,
                  final String extra);

    /**
     * 开始播放某一个视频
     *
     * @param pageId 页面的ID
     * @param json   视频信息(json)
     */
    Object[] playVideo(String pageId, String json);

    /**
     * 暂停播放
     *
     * @param pageId 页面的ID
     */
    Object[] pauseVideo(String pageId);

    /**
     * 继续播放
     *
     * @param pageId 页面的ID
     */
    Object[] resumeVideo(String pageId);

    /**
     * 更换一个播放地址
     *
     * @param pageId 页面的ID
     * @param json   视频信息(json)
     */
    Object[] changeVideo(String pageId, String json);
}
