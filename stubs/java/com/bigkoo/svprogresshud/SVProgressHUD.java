// Stand-in for SVProgressHUD: a small dark box with a spinner and/or status text, laid over the
// activity's content (android.R.id.content) while shown.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

    private static final long ERROR_SHOW_MS = 2000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private LinearLayout box;
    private ProgressBar spinner;
    private TextView status;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void show() {
        display(null, true, false);
    }

    public void showWithStatus(String text) {
        display(text, true, false);
    }

    /** Shows the text without a spinner and hides itself after about two seconds. */
    public void showErrorWithStatus(String text) {
        // Only the text is shown here, with no error icon; the library's own error display also
        // shows an error image.
        display(text, false, true);
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(autoDismiss);
                if (box != null && box.getParent() != null) {
                    ((ViewGroup) box.getParent()).removeView(box);
                }
            }
        });
    }

    private void display(final String text, final boolean spin, final boolean autoHide) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(autoDismiss);
                ViewGroup host = findHost();
                if (host == null) {
                    return;
                }
                if (box == null) {
                    build(host.getContext());
                }
                spinner.setVisibility(spin ? View.VISIBLE : View.GONE);
                status.setText(text == null ? "" : text);
                status.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
                if (box.getParent() != host) {
                    if (box.getParent() != null) {
                        ((ViewGroup) box.getParent()).removeView(box);
                    }
                    host.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                box.bringToFront();
                if (autoHide) {
                    handler.postDelayed(autoDismiss, ERROR_SHOW_MS);
                }
            }
        });
    }

    private void build(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        box.setBackground(bg);
        box.setElevation(100 * dp);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner);
        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setTextSize(15);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, (int) (8 * dp), 0, 0);
        box.addView(status);
    }

    private ViewGroup findHost() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (!(c instanceof Activity) || ((Activity) c).getWindow() == null) {
            return null;
        }
        View content = ((Activity) c).findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            return (ViewGroup) content;
        }
        View decor = ((Activity) c).getWindow().getDecorView();
        return decor instanceof FrameLayout ? (ViewGroup) decor : null;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
