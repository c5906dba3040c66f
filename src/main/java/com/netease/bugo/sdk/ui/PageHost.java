/*
 * Operations on an open page: a loading indicator, events, back, close and an int status.
 */
package com.netease.bugo.sdk.ui;

/**
 * A page that Lua can reach by its id through {@link UI}: a screen, dialog or remote view.
 */
public interface PageHost {

    void showLoading(String text);

    void closeLoading();

    void sendEvent(String method, String param);

    void goBack();

    void close();

    int getStatus();
}
