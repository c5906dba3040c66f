/*
 * Receives one of its two calls per share attempt, each with an empty argument array.
 */
package com.netease.bugo.sdk.share;

/**
 * Hears whether a channel handed the content over.
 */
public interface ShareListener {
    void onCancel(Object[] args);

    void onComplete(Object[] args);
}
