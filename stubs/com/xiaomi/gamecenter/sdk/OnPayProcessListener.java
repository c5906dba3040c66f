// Stand-in for the Xiaomi game-center SDK (channel sign-in and billing): pay result listener.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code, String msg);
}
