/*
 * Centred dialog for opening one red pack. Tapping the open button starts a repeating spin and,
 * 800 ms later, calls MapPresenter.unveilPack with the pack and the lat and lng fields. The caller
 * must set mapPresenter, lat and lng before the tap. The map activity then calls openSuccess or
 * openFailed, which stop the spin, fade the button out and slide the top and bottom halves away to
 * reveal tvProfit.
 */
package com.meltetec.rush2.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.LocationRedPack;
import com.meltetec.rush2.presenter.MapPresenter;

public class PickupDialog extends Dialog implements View.OnClickListener{


    /**
     * Package-private so that LocationMapViewActivity can set it together with lat, lng and
     * mapPresenter before showing the dialog.
     */
    LocationRedPack packet;
    double lat;
    double lng;

    TextView tvProfit;

    View open_bt;
    View vOpenedHeader;
    View vCloseBtn;
    View redpacket_top,redpacket_bottom;

    MapPresenter mapPresenter;

    static final String TAG = "PickupDialog";

    public PickupDialog(Context context, LocationRedPack packet) {
        super(context, R.style.CenterCompatDialogTheme);
        this.packet = packet;
        init();
    }

    private void init(){
        Window win=getWindow();
        win.setContentView(R.layout.pickup_dialog);
        WindowManager.LayoutParams p = win.getAttributes();
        // The window is 290 × 380 dp converted to pixels; e.g. at density 2.0 it is 580 × 760 px.
        p.width = convertDipOrPx(getContext(), 290);
        p.height = convertDipOrPx(getContext(), 380);
        win.setAttributes(p);
        initUI();
    }

    private void initUI(){
        open_bt = findViewById(R.id.tv_open);
        open_bt.setOnClickListener(this);
        vCloseBtn = findViewById(R.id.btn_close_open_dialog);
        vCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickupDialog.this.dismiss();
            }
        });

        redpacket_top = findViewById(R.id.tv_top);
        redpacket_bottom = findViewById(R.id.tv_bottom);
        tvProfit = findViewById(R.id.tv_profit);
        // Shows the pack's value up front; openFailed overwrites it with "0".
        tvProfit.setText(String.valueOf(packet.v));

    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "open clicked!");
        // The pack is opened once: further taps on the spinning button do nothing.
        open_bt.setOnClickListener(null);

        // Pivoting on the button centre makes it spin in place. It repeats until openSuccess or
        // openFailed clears it.
        final float centerX = open_bt.getWidth() / 2.0f;
        final float centerY = open_bt.getHeight() / 2.0f;
        final RotateY3DAdmin rotation = new RotateY3DAdmin(centerX, centerY);
        rotation.setDuration(800);
        rotation.setRepeatCount(Animation.INFINITE);
        open_bt.startAnimation(rotation);

        // The delay equals one repetition of the 800 ms animation, so the spin is seen before the
        // request goes out.
        open_bt.postDelayed(new Runnable() {

            @Override
            public void run() {

                mapPresenter.unveilPack(lat, lng, packet);

            }
        }, 800);
    }

    public void openSuccess(){
        // Ends the infinite spin started in onClick before the fade begins.
        open_bt.clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(200);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only once the 200 ms fade has finished, so the halves separate after the
                // button has faded.
                showOpenRedPacketAnim(true, 100, "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        open_bt.startAnimation(aa);
        open_bt.setVisibility(View.GONE);
    }

    public void openFailed(){
        // The amount is zeroed before the reveal, which then plays exactly as on success.
        tvProfit.setText("0");
        open_bt.clearAnimation();
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(200);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showOpenRedPacketAnim(true, 100, "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        open_bt.startAnimation(aa);
        open_bt.setVisibility(View.GONE);
    }

    private void showOpenRedPacketAnim(final boolean isSuccess, int coinNum, String failReason){

        // The top half moves up 225 dp and the bottom half moves down 225 dp, both over 200 ms;
        // each is then set GONE so it stays hidden after the slide.
        TranslateAnimation topTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                - convertDipOrPx(getContext(),225.0f));
        topTranslateAnimation.setDuration(200);
        redpacket_top.startAnimation(topTranslateAnimation);
        redpacket_top.setVisibility(View.GONE);

        TranslateAnimation bottomTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
                convertDipOrPx(getContext(),225.0f));
        bottomTranslateAnimation.setDuration(200);
        redpacket_bottom.startAnimation(bottomTranslateAnimation);
        redpacket_bottom.setVisibility(View.GONE);

        topTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Adds 0.5 for non-negative dp and subtracts 0.5 for negative dp, then truncates toward zero;
     * e.g. 225 dp at density 1.5 gives 337.5 + 0.5 = 338 px, and -1 dp at 1.5 gives -1.5 - 0.5 =
     * -2 px.
     */
    public static int convertDipOrPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // round half away from zero
        return (int)((dp >= 0.0F ? 1 : -1) * 0.5F + dp * scale);
    }
}
