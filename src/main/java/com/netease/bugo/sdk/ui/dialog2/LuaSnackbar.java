/*
 * Shows a short message either through the remote bridge or as a local MessageDialog, and
 * registers itself as a page under viewId while it is alive. A tap runs the Lua callback with
 * callbackArg, and a dismiss unregisters the page. In remote mode both events arrive as "click"
 * and "dismiss" strings on an AIDL callback stub; in local mode they come from the dialog
 * listener. Registration happens in the constructor before anything is shown, so each path that
 * ends the message has to call removeView.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.IAIDLBugoCallback;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.PageHost;

import org.keplerproject.luajava.LuaObject;

public class LuaSnackbar implements PageHost {

    private String viewId;
    private MessageDialog popup;
    private LuaObject callback;
    private Object callbackArg;

    /**
     * The remote flag picks the path: true hands title, content and duration to the bridge, and
     * false builds a dialog on the SDK's current activity with the same values.
     */
    public LuaSnackbar(LuaObject callback, Object callbackArg, String viewId, String title, String content, int duration, boolean remote) {
        this.viewId = viewId;
        this.callback = callback;
        this.callbackArg = callbackArg;
        Core.getInstance().getUi().addView(viewId, this);

        if (remote) {
            IAIDLBugoCallback.Stub messageCallback = new IAIDLBugoCallback.Stub() {
                @Override
                public void onGetMessage(String msg) throws RemoteException {
                    Log.e("snackbar", "onGetMessage " + msg);
                    // Only "click" and "dismiss" are acted on; any other message is just logged. A
                    // click while callback is null does nothing.
                    if ("click".equals(msg) && LuaSnackbar.this.callback != null) {
                        Core.getInstance().callLuaFunction(LuaSnackbar.this.callback, LuaSnackbar.this.callbackArg, null);
                    } else if ("dismiss".equals(msg)) {
                        Core.getInstance().getUi().removeView(LuaSnackbar.this.viewId, LuaSnackbar.this);
                    }
                }
            };
            // Without a connected bridge, or when it fails, nothing is shown and no "dismiss" will
            // come, so the page is unregistered here.
            try {
                AdService bridge = Core.getInstance().getBridge();
                if (bridge != null) {
                    bridge.showSnackbar(messageCallback, viewId, title, content, duration);
                } else {
                    Core.getInstance().getUi().removeView(viewId, this);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Core.getInstance().getUi().removeView(viewId, this);
            }
        } else {
            // popup is assigned only on this local path, so close() dismisses local snackbars and
            // does nothing for remote ones.
            popup = new MessageDialog(BugoSDK.getInstance().getCurrentActivity(), title, content, duration, new MessageDialog.Listener() {
                @Override
                public void onDismiss(MessageDialog dialog) {
                    Core.getInstance().getUi().removeView(LuaSnackbar.this.viewId, LuaSnackbar.this);
                }

                @Override
                public void onTap() {
                    if (LuaSnackbar.this.callback != null) {
                        Core.getInstance().callLuaFunction(LuaSnackbar.this.callback, LuaSnackbar.this.callbackArg, null);
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void sendEvent(String method, String param) {

    }

    @Override
    public void goBack() {

    }

    @Override
    public void showLoading(String text) {

    }

    @Override
    public void closeLoading() {

    }

    /**
     * Returns the fixed status 1, the same as RemoteWebView; QuestionView returns 0.
     */
    @Override
    public int getStatus() {
        return 1;
    }
}
