package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * ugc 服务接口
 */

public interface IUgc {
    /**
     * 开启ugc窗口
     *
     * @param onBgoUgcInfoGot 回调到lua的函数
     * @param ugcParam        标签信息,用以向用户展示,一般内容为游戏名称
     * @param gameName        游戏名称,可以为""
     * @param shareAppLogo    APP的Logo，显示在分享面板上
     */
    Object[] show(final LuaObject onBgoUgcInfoGot, Object parent, final String ugcParam, final String gameName,
                  final String shareAppLogo);

    /**
     * 开始播放某一个视频
     *
     * @param videoID      视频的ID
     * @param videoHeaders 对应的Headers
     */
    Object[] playVideo(String videoID, String videoHeaders);

    /**
     * 暂停播放
     *
     * @param videoID 视频的ID
     */
    Object[] pauseVideo(String videoID);

    /**
     * 继续播放
     *
     * @param videoID 视频的ID
     */
    Object[] resumeVideo(String videoID);

    /**
     * 更换一个播放地址
     *
     * @param videoAddress 播放地址
     * @param protocol     协议类型
     */
    Object[] changeVideo(String videoAddress, String protocol);
}
