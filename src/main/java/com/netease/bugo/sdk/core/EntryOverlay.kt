/*
 * Draws a tappable entry image on an Activity's content view, and removes it again, while keeping
 * position, visibility and animation state between calls. applyConfig reads placement from JSON,
 * updateVisibility records whether the entry should show and which image to load, and refresh
 * makes the Activity's views match that state. Placement, size and the click pipeline are set only
 * when refresh creates the view, so offsets must be configured before the first visible refresh.
 * Taps pass through a throttled RxJava stream to EntryClickConsumer, and an animator replays while
 * the entry stays visible.
 */
package com.netease.bugo.sdk.core

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.netease.bugo.sdk.R
import com.netease.bugo.sdk.open.BugoConfig
import com.netease.bugo.sdk.util.DisplayUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Side length of the square entry on a 1080 by 1920 reference screen, multiplied per device by
 * getScale.
 */
private const val ENTRY_SIZE = 270

class EntryOverlay {
    private var screenDirection = BugoConfig.SCREEN_LANDSCAPE
    private var visible = false
    private var imageUrl: String? = null

    /**
     * xOffset applies when alignLeft is true and rightOffset otherwise; config only updates the
     * offset for the side that is active, and the vertical fields below follow the same scheme.
     */
    private var xOffset = 0
    private var rightOffset = 0
    private var alignLeft = true

    private var yOffset = 0
    private var bottomOffset = 0
    private var alignTop = true

    private var clickSubscription: Disposable? = null
    private var clickEmitter: ObservableEmitter<Any>? = null

    private var animRepeat = true
    private var lastAnimTime: Long = 0

    fun applyConfig(config: BugoConfig) {
        screenDirection = config.screenDirection
        try {
            // Only the "app_general" object is read, and a missing config or key leaves every
            // field at its previous value. Any JSON error is swallowed, so fields set before it
            // keep their new values.
            val acConfig = config.jsonAppPosConfig?.takeIf { it.has("app_general") }
                    ?.getJSONObject("app_general")
            if (acConfig != null) {
                if (acConfig.has("pos_x")) {
                    alignLeft = "left" == acConfig.getString("pos_x")
                }
                // The side is settled first, so "pos_x_value" goes into xOffset or rightOffset
                // according to the "pos_x" just read, or to the earlier value if none was read.
                if (alignLeft) {
                    if (acConfig.has("pos_x_value")) {
                        xOffset = acConfig.getInt("pos_x_value")
                    }
                } else {
                    if (acConfig.has("pos_x_value")) {
                        rightOffset = acConfig.getInt("pos_x_value")
                    }
                }

                if (acConfig.has("pos_y")) {
                    alignTop = "top" == acConfig.getString("pos_y")
                }
                if (alignTop) {
                    if (acConfig.has("pos_y_value")) {
                        yOffset = acConfig.getInt("pos_y_value")
                    }
                } else {
                    if (acConfig.has("pos_y_value")) {
                        bottomOffset = acConfig.getInt("pos_y_value")
                    }
                }
            }
        } catch (e: Exception) {
            // no op
        }
    }

    fun updateVisibility(show: Boolean, url: String?): Boolean {
        // Returns true only when visibility flips, and the url is stored only then, so a new url
        // passed while visibility stays the same is dropped.
        val changed = visible != show
        if (changed) {
            visible = show
            imageUrl = url
        }
        return changed
    }

    /**
     * Uses the shorter screen side when screenDirection is SCREEN_LANDSCAPE, otherwise the longer
     * one. Serves as the height for bottom alignment.
     */
    private fun getDisplayLength(activity: Activity): Int {
        return if (screenDirection == BugoConfig.SCREEN_LANDSCAPE) Math.min(DisplayUtil.getScreenSize(activity).x, DisplayUtil.getScreenSize(activity).y)
        else Math.max(DisplayUtil.getScreenSize(activity).x, DisplayUtil.getScreenSize(activity).y)
    }

    /**
     * Fits the 1080 by 1920 reference into the device in both orientations and keeps the smaller
     * factor. For a 720 by 1280 screen both give 0.667, so the entry is 180 px.
     */
    private fun getScale(activity: Activity): Float {
        return Math.min(
                Math.min(DisplayUtil.getScreenSize(activity).x, DisplayUtil.getScreenSize(activity).y) / 1080f,
                Math.max(DisplayUtil.getScreenSize(activity).x, DisplayUtil.getScreenSize(activity).y) / 1920f
        )
    }

    fun refresh(activity: Activity) {
        // Looking up the existing view by id lets refresh run repeatedly without adding a second
        // entry.
        var overlay = activity.findViewById<ImageView>(R.id.bugo_entry)
        if (visible) {
            if (overlay == null) {
                val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
                overlay = ImageView(activity)
                overlay.id = R.id.bugo_entry
                overlay.scaleType = ImageView.ScaleType.CENTER_CROP
                val scale = getScale(activity)
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                layoutParams.width = (ENTRY_SIZE * scale).toInt()
                layoutParams.height = layoutParams.width
                contentView.addView(overlay, layoutParams)
                if (alignLeft) {
                    overlay.translationX = scale * xOffset
                } else {
                    // Measured from the content view's right edge. With width 1920, rightOffset 30
                    // and scale 1 this gives 1920 - 300 = 1620.
                    overlay.translationX = (contentView.width - (rightOffset + ENTRY_SIZE) * scale)
                }
                if (alignTop) {
                    overlay.translationY = scale * yOffset
                } else {
                    overlay.translationY = (getDisplayLength(activity) - scale * (bottomOffset + ENTRY_SIZE))
                }

                // Subscribing at once runs the create block, so clickEmitter is set before the
                // click listener below can fire. throttleFirst passes the first tap and drops
                // further taps within the next 500 ms.
                clickSubscription = Observable.create(ObservableOnSubscribe<Any> { emitter: ObservableEmitter<Any> -> clickEmitter = emitter })
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(EntryClickConsumer)
                overlay.setOnClickListener { clickEmitter?.onNext(Any()) }

                val animator = AnimatorInflater.loadAnimator(activity, R.anim.bugo_anim_entry)
                // Replays the entry animation while shown, at most once every 1.5 s, until cancelled
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        val time = System.currentTimeMillis()
                        // A restart needs the entry to still be visible and more than 1500 ms
                        // since the previous restart. Once updateVisibility hides the entry, the
                        // chain stops at the next end.
                        if (animRepeat && visible && time - lastAnimTime > 1500) {
                            animator.start()
                            lastAnimTime = time
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        super.onAnimationCancel(animation)
                        animRepeat = false
                    }
                })
                animator.setTarget(overlay)
                animator.start()
                animRepeat = true
            }
            // This runs for new and existing views alike, so every visible refresh reloads the
            // stored image; a null or empty url loads nothing.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(activity)
                        .load(imageUrl)
                        .into(overlay)
            }
        } else if (overlay != null) {
            // Removal also disposes the click stream and drops the emitter, so a later visible
            // refresh builds fresh ones.
            val parent = overlay.parent as ViewGroup
            parent.removeView(overlay)
            clickSubscription?.dispose()
            clickSubscription = null
            clickEmitter = null
        }
    }
}
