/*
 * Builds a system Toast whose custom view shows one line of text 12dp below the top of the screen.
 * makeText is the only way to create one, since the constructor is private, and show() displays
 * it. The inner view ignores the sizes its parent offers: it is at most as wide as the whole
 * display and always 32dp high, or 48dp on large screens.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

public class TopToast {
    private Toast toast;
    private TopToastView view;

    @SuppressLint("InflateParams")
    private TopToast(Context context, CharSequence text, int duration) {
        toast = new Toast(context);
        view = new TopToastView(context);
        view.setText(text);

        // duration goes straight to Toast.setDuration, so it takes the usual Toast.LENGTH_SHORT or
        // LENGTH_LONG values.
        toast.setDuration(duration);
        toast.setView(view);
        // The layout-fullscreen flag lets the toast content be laid out as if the status bar were
        // not there, so the 12dp offset is measured from the screen edge.
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        toast.setGravity(Gravity.TOP, 0, DisplayUtils.dpToPx(context, 12));
    }

    public static TopToast makeText(Context context, CharSequence text, int duration) {
        return new TopToast(context, text, duration);
    }

    public void show() {
        toast.show();
    }

    public class TopToastView extends LinearLayout {
        private TextView textView;

        public TopToastView(Context context) {
            super(context);
            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With attachToRoot true the inflated layout becomes a child of this LinearLayout, and
            // the returned view is this object, which is why findViewById on it finds the text.
            View view = inflater.inflate(R.layout.bugo_top_toast, this, true);
            textView = view.findViewById(R.id.textView);
            FontManager.getInstance().applyFont(textView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The specs passed in are replaced: width is capped at the real display width from
            // getRealSize, which includes system bars, and height is forced exactly. On a large
            // screen the height is 32 × 1.5 = 48dp.
            float scale = DisplayUtils.isLargeScreen(getContext()) ? 1.5f : 1.0f;

            Point size = new Point();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealSize(size);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(size.x, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(getContext(), 32 * scale), MeasureSpec.EXACTLY));
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }
    }
}
