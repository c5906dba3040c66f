// Stand-in for the URS one-pass (carrier number) login service: the answer to one request.
package com.netease.urs.android.sfl.callback;

public interface Callback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
