// Stand-in for the Cocos2d-x engine's activity: there is no GL surface; what is queued for the GL
// thread runs in order on a thread of its own, and the engine's Lua (Cocos2dxHelper) starts afresh
// with each activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    private HandlerThread glThread;
    private Handler glHandler;
    private int status;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init();
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        glThread.quitSafely();
        if (sContext == this) {
            sContext = null;
        }
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public boolean isAlive() {
        return !isDestroyed();
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
