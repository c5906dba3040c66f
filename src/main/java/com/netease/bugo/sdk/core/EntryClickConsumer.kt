/*
 * Forwards every tap it receives to the service path "/commonActivityEnter/click" and ignores the
 * tap value.
 */
package com.netease.bugo.sdk.core

import io.reactivex.functions.Consumer

internal object EntryClickConsumer : Consumer<Any> {
    override fun accept(tap: Any) {
        BugoManager.getInstance().callServiceWithArg("/commonActivityEnter/click", null, null)
    }
}
