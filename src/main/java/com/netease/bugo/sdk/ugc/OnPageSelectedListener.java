/*
 * Callback that receives the adapter position and view of a page once it settles.
 */
package com.netease.bugo.sdk.ugc;

import android.view.View;

public interface OnPageSelectedListener {

    void onPageSelected(int position, View view);
}
