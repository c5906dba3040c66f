/*
 * Shows a text banner attached directly to the activity's decor view, centred at the top, and
 * removes it either after durationMs through an RxJava timer or when tapped. dismiss() is the
 * single teardown path: it detaches the view, cancels a timer that has not fired yet and reports
 * onDismiss. A tap reports onTap first and then dismisses. Margins are scaled by 1.5 on large
 * screens.
 */
package com.netease.bugo.sdk.ui.dialog2;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.FontManager;
import com.netease.bugo.sdk.util.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MedalToast {
    private View rootView;
    private View wrapperView;
    private TextView contentText;
    private ImageView imageView;
    private Activity activity;
    private Listener listener;
    private Disposable timerDisposable;

    /**
     * The view is attached inside the constructor, so creating a MedalToast shows it at once;
     * there is no separate show call.
     */
    public MedalToast(Activity act, String text, int durationMs, Listener listener) {
        rootView = LayoutInflater.from(act).inflate(R.layout.bugo_medal, null, false);
        contentText = rootView.findViewById(R.id.ddl_content);
        FontManager.getInstance().applyFont(contentText);

        imageView = rootView.findViewById(R.id.ddl_image);
        contentText.setText(text);
        this.listener = listener;

        wrapperView = rootView.findViewById(R.id.ddl_wrapper);
        wrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTap();
                }
                dismiss();
            }
        });

        float scale = DisplayUtils.isLargeScreen(act) ? 1.5f : 1.0f;

        activity = act;
        // The cast needs the decor view to be a FrameLayout; any other root throws
        // ClassCastException here and again in dismiss().
        FrameLayout parent = (FrameLayout) act.getWindow().getDecorView();
        parent.addView(rootView);

        // The params are read only after addView, which is what gives the view
        // FrameLayout.LayoutParams to adjust. On a large screen the top margin is 18 × 1.5 = 27dp
        // and the side margins 16 × 1.5 = 24dp.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.topMargin = DisplayUtils.dpToPx(act, 18 * scale);
        lp.leftMargin = DisplayUtils.dpToPx(act, 16 * scale);
        lp.rightMargin = DisplayUtils.dpToPx(act, 16 * scale);
        rootView.setLayoutParams(lp);

        // Results are observed on the main thread because dismiss() changes the view hierarchy.
        // The field is cleared before dismiss() so dismiss() does not dispose the subscription
        // that is currently delivering.
        timerDisposable = Observable.timer(durationMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        timerDisposable = null;
                        dismiss();
                    }
                });
    }

    /**
     * After a tap the pending timer is disposed here, so the timer cannot dismiss a second time. A
     * direct second call still reports onDismiss again.
     */
    public void dismiss() {
        FrameLayout parent = (FrameLayout) activity.getWindow().getDecorView();
        parent.removeView(rootView);
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    public interface Listener {
        void onTap();
        void onDismiss(MedalToast toast);
    }
}
