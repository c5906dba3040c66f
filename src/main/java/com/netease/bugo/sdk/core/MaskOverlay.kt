/*
 * Shows a full-screen colored layer over an Activity's content view. updateMask records whether
 * the layer should show and in which color, and refresh applies that state by recoloring, adding
 * or removing the layer.
 */
package com.netease.bugo.sdk.core

import android.app.Activity
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.netease.bugo.sdk.R

class MaskOverlay {
    private var visible: Boolean = false
    @ColorInt
    private var color: Int = 0

    fun updateMask(show: Boolean, @ColorInt color: Int): Boolean {
        // A color change alone returns true, even when visibility stays the same.
        val changed = show != visible || this.color != color
        if (changed) {
            visible = show
            this.color = color
        }
        return changed
    }

    fun refresh(activity: Activity) {
        val mask = activity.findViewById<View>(R.id.bugo_mask)
        if (visible) {
            // An existing mask is recolored in place instead of a second one being added.
            if (mask != null) {
                mask.setBackgroundColor(color)
            } else {
                val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
                val maskOverlay = FrameLayout(activity)
                maskOverlay.id = R.id.bugo_mask
                maskOverlay.setBackgroundColor(color)
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                contentView.addView(maskOverlay, layoutParams)
            }
        } else if (mask != null) {
            // Detaches the layer from whichever parent holds it. When it is hidden and no mask
            // exists, refresh does nothing.
            val parent = mask.parent as ViewGroup
            parent.removeView(mask)
        }
    }
}
