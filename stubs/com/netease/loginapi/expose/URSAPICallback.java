// Stand-in for the URS account sign-in service: the answer to one request.
package com.netease.loginapi.expose;

public interface URSAPICallback<T> {
    void onSuccess(T result);

    void onError(int code, String message);
}
