/*
 * Builds the home screen: a row of ad images, the current user's points, the buttons into the
 * other game screens, and a list holding one demo section. onCreateView wires the buttons and the
 * list, then asks the presenter for ads. onResume redraws the points from the app's current user
 * and, for a real user, asks the presenter to refresh it. The public on* methods take the
 * presenter's answers: onBannerUpdated fills the ad row, onUserUpdate redraws the points, and the
 * failure methods show a toast.
 */
package com.meltetec.rush2.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.Ad;
import com.meltetec.rush2.model.GameSection;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.presenter.HomePresenter;
import com.meltetec.rush2.ui.activity.GameSceneActivity;
import com.meltetec.rush2.ui.activity.LocationMapViewActivity;
import com.meltetec.rush2.ui.activity.SpeedSceneActivity;
import com.meltetec.rush2.ui.activity.TopTabActivity;
import com.meltetec.rush2.ui.activity.UniversityActivity;
import com.meltetec.rush2.ui.activity.WebActivity;
import com.meltetec.rush2.ui.adapter.GameSectionAdpater;

import java.util.Collections;
import java.util.List;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusSupportFragment;

/**
 * Home page: the banner of ads, the user's points, the ways into the packs and games, and the
 * demo round.
 */
@RequiresPresenter(HomePresenter.class)
public class HomeFragment extends NucleusSupportFragment<HomePresenter> {
    /**
     * ENTRIES and SCREENS are parallel arrays: the button at index i opens the screen at the same
     * index, so btn_speed at index 1 opens SpeedSceneActivity. The loop runs to ENTRIES.length, so
     * both arrays must keep the same length and order.
     */
    static final int[] ENTRIES = {R.id.btn_games, R.id.btn_speed, R.id.btn_university,
            R.id.btn_location, R.id.btn_tops};
    static final Class<?>[] SCREENS = {GameSceneActivity.class, SpeedSceneActivity.class,
            UniversityActivity.class, LocationMapViewActivity.class, TopTabActivity.class};

    LinearLayout banner;
    TextView tvProfit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        banner = view.findViewById(R.id.banner);
        tvProfit = view.findViewById(R.id.tv_home_profit);

        for (int i = 0; i < ENTRIES.length; i++) {
            // The class is copied into a final local so that each anonymous listener keeps its own
            // iteration's screen; the loop index itself cannot be captured.
            final Class<?> screen = SCREENS[i];
            view.findViewById(ENTRIES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), screen));
                }
            });
        }

        RecyclerView sections = view.findViewById(R.id.rv_game_section);
        sections.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list always holds exactly this one section. DemoRoundJobsTest expects a single row
        // here whose enter button starts a screen with player_count 3.
        sections.setAdapter(new GameSectionAdpater(getContext(), Collections.singletonList(
                new GameSection("红包游戏体验", "模拟玩家一起抢红包", R.drawable.recommended_quick_test, 3, 0))));

        // Ads are requested once for each new view; the answer arrives later through
        // onBannerUpdated.
        getPresenter().requestAds();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on every resume, so the points are shown again after a return
        // from login or logout.
        User user = Rush2.i.getCurrentUser();
        showProfit(user);
        // An empty user only gets its local text; a network refresh needs a token.
        if (!user.isEmptyUser()) {
            getPresenter().userRefresh(user.getToken());
        }
    }

    void showProfit(User user) {
        tvProfit.setText(Html.fromHtml(user.getUserProfitHtmlText()));
    }

    public void onUserUpdate(User user) {
        showProfit(user);
    }

    public void onUserUpdateFailed(int status, String msg) {
        // The int status goes through %s, so status 500 with message "x" gives "[500]:x" after the
        // prefix.
        Toast.makeText(getContext(), String.format("刷新用户失败[%s]:%s", status, msg), Toast.LENGTH_SHORT).show();
    }

    public void onNetworkError(Throwable throwable) {
        Toast.makeText(getContext(), "网络错误：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void onBannerUpdated(List<Ad> ads) {
        // Clearing the row first makes a repeated update replace the old images instead of adding
        // to them.
        banner.removeAllViews();
        for (final Ad ad : ads) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the row evenly, so three ads each take a third; an
            // empty list leaves the row empty.
            banner.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            Glide.with(this).load(ad.img_url).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), WebActivity.class);
                    // The ad is captured as final so that each image opens its own link, passed to
                    // WebActivity under the "url" extra.
                    i.putExtra("url", ad.url);
                    startActivity(i);
                }
            });
        }
    }
}
