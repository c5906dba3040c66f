// Stand-in for the Xiaomi game-center SDK (channel sign-in and billing): init result listener.
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
    void finishInitProcess(int code, String msg);
}
