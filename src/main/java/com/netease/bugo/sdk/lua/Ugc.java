/*
 * Lets Lua open a UGC page and drive its video player. show starts UgcActivity with the page id,
 * url, extra data and the Lua callback and context. The four video methods find the page by id
 * through Core's UI registry and call the matching UgcActivity method. Status 0 means the call was
 * passed on; -101 means there was no SDK context or no UGC page for that id.
 */
package com.netease.bugo.sdk.lua;

import android.content.Context;
import android.util.Log;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IUgc;
import com.netease.bugo.sdk.ui.PageHost;
import com.netease.bugo.sdk.ui.activity.UgcActivity;

import org.keplerproject.luajava.LuaObject;

public class Ugc implements IUgc {
    @Override
    public Object[] show(LuaObject callback, Object context, String pageId, String url, String extra) {
        Log.e("ugc", extra);
        Context sdkContext = BugoSDK.getInstance().getContext();
        // Without an SDK context nothing is started and -101 is returned.
        if (sdkContext != null) {
            UgcActivity.start(sdkContext, pageId, url, extra, context, callback);
            return new Object[]{0, null};
        } else {
            return new Object[]{-101, "no context existed"};
        }
    }

    @Override
    public Object[] playVideo(String pageId, String json) {
        // instanceof is false for null, so an unknown id and an id bound to some other kind of
        // page both fall through to {-101, "cannot find page id ..."}; the same lookup rule holds
        // in the three methods below.
        PageHost pageHost = Core.getInstance().getUi().getView(pageId);
        if (pageHost instanceof UgcActivity) {
            ((UgcActivity) pageHost).playVideo(json);
            return new Object[]{0, null};
        }
        Log.e("lua", "play video fail " + pageId);
        return new Object[]{-101, "cannot find page id " + pageId};
    }

    @Override
    public Object[] pauseVideo(String pageId) {
        PageHost pageHost = Core.getInstance().getUi().getView(pageId);
        if (pageHost instanceof UgcActivity) {
            ((UgcActivity) pageHost).pauseVideo();
            return new Object[]{0, null};
        }
        Log.e("lua", "play video fail " + pageId);
        return new Object[]{-101, "cannot find page id " + pageId};
    }

    @Override
    public Object[] resumeVideo(String pageId) {
        PageHost pageHost = Core.getInstance().getUi().getView(pageId);
        if (pageHost instanceof UgcActivity) {
            ((UgcActivity) pageHost).resumeVideo();
            return new Object[]{0, null};
        }
        Log.e("lua", "play video fail " + pageId);
        return new Object[]{-101, "cannot find page id " + pageId};
    }

    @Override
    public Object[] changeVideo(String pageId, String json) {
        PageHost pageHost = Core.getInstance().getUi().getView(pageId);
        if (pageHost instanceof UgcActivity) {
            ((UgcActivity) pageHost).changeVideo(json);
            return new Object[]{0, null};
        }
        Log.e("lua", "play video fail " + pageId);
        return new Object[]{-101, "cannot find page id " + pageId};
    }
}
