// Stand-in for MarqueeView: a single-line TextView that shows its notices one at a time,
// moving to the next one every few seconds.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarqueeView extends TextView {

    private static final long INTERVAL_MS = 3000;

    private final List<String> notices = new ArrayList<>();
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (notices.size() > 1) {
                show((current + 1) % notices.size());
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Shows this one text and stops cycling. */
    public void startWithText(String text) {
        startWithList(Collections.singletonList(text));
    }

    /** Shows the first notice, then cycles through the list. */
    public void startWithList(List<String> list) {
        setNotices(list);
    }

    /** Replaces the notices (the list is copied) and starts again from the first one. */
    public void setNotices(List<String> list) {
        removeCallbacks(next);
        notices.clear();
        if (list != null) {
            notices.addAll(list);
        }
        show(0);
        if (notices.size() > 1) {
            postDelayed(next, INTERVAL_MS);
        }
    }

    private void show(int index) {
        current = index;
        setText(notices.isEmpty() ? "" : notices.get(index));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (notices.size() > 1) {
            postDelayed(next, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
