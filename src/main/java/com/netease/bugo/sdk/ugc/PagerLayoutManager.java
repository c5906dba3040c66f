/*
 * Vertical linear layout manager that snaps one page at a time with a PagerSnapHelper and reports
 * page changes to an OnPageSelectedListener. When the RecyclerView attaches, the manager registers
 * itself for child attach events and attaches the snap helper. The first child to attach reports
 * its position once. After that, each time scrolling goes idle, the snapped view's position is
 * compared with currentPosition and reported only when it differs. setPageListener must be called
 * before the first child attaches, since that path calls the listener directly.
 */
package com.netease.bugo.sdk.ugc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Set by the first child attach so that only that child reports a page; it is never reset.
     */
    private boolean attached;
    private OnPageSelectedListener pageListener;
    /**
     * Position last reported; the idle check compares against it so that settling back on the same
     * page reports nothing.
     */
    private int currentPosition;

    public PagerLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Removed first, so attaching again does not add it twice.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        if (!attached) {
            attached = true;
            currentPosition = this.getPosition(view);
            pageListener.onPageSelected(currentPosition, view);
        }

    }

    @Override public void onChildViewDetachedFromWindow(@NonNull View view) {

    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state means the snap has settled, so the snapped view is the page now
        // shown.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Null when no child is laid out, in which case nothing is reported.
            View view = snapHelper.findSnapView(this);
            if (view != null && pageListener != null) {
                int pos = this.getPosition(view);
                if (currentPosition != pos) {
                    currentPosition = pos;
                    pageListener.onPageSelected(currentPosition, view);
                }
            }
        }
        super.onScrollStateChanged(state);
    }

    public void setPageListener(OnPageSelectedListener listener) {
        this.pageListener = listener;
    }
}
