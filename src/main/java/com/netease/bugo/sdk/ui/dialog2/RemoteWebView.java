/*
 * Registers a page under viewId whose content is shown on the other side of the bridge, and only
 * forwards calls to it. close() unregisters the page and asks the bridge to close its view, and
 * "updateDisplay" events are passed on as JSON. Bridge calls are skipped when no bridge is
 * connected, and a RemoteException is only printed.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.os.RemoteException;

import com.netease.bugo.sdk.AdService;
import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.ui.PageHost;

public class RemoteWebView implements PageHost {
    private String viewId;

    public RemoteWebView(String viewId) {
        this.viewId = viewId;
        Core.getInstance().getUi().addView(viewId, this);
    }

    @Override
    public void close() {
        // Unregistering comes before the bridge call, so the page is removed even when the bridge
        // is missing or throws.
        Core.getInstance().getUi().removeView(viewId, this);
        try {
            AdService bridge = Core.getInstance().getBridge();
            if (bridge != null) {
                bridge.closeView();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendEvent(String method, String param) {
        // Any other method name is ignored.
        if ("updateDisplay".equals(method)) {
            pushDisplay(param);
        }
    }

    public void pushDisplay(String json) {
        try {
            AdService bridge = Core.getInstance().getBridge();
            if (bridge != null) {
                bridge.updateDisplay(json);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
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

    @Override
    public int getStatus() {
        return 1;
    }
}
