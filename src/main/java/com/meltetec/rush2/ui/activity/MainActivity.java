/*
 * Main screen: a ViewPager with four tabs. The tab titles come from TITLES, and getItem creates
 * each tab's fragment by position. The off-screen limit keeps all pages alive, so switching tabs
 * does not rebuild them.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.meltetec.rush2.R;
import com.meltetec.rush2.ui.fragment.AccountFragment;
import com.meltetec.rush2.ui.fragment.FindFragment;
import com.meltetec.rush2.ui.fragment.HomeFragment;
import com.meltetec.rush2.ui.fragment.TopModelsFragment;

/**
 * The app's pages: home, the models' ranking, the network tools and the account, one per tab.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The length of this array sets getCount and the page titles, so a new tab needs both a title
     * here and a case in getItem.
     */
    static final String[] TITLES = {"首页", "机型榜", "发现", "我的"};

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pager = findViewById(R.id.pager);
        // With four titles the limit is 3, which keeps every other page alive whichever tab is
        // shown.
        pager.setOffscreenPageLimit(TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 get explicit fragments. Position 3, like any other value, falls
                // to default and gets the account page: AccountFragment.newInstance(null, null).
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        // The second tab is the ranking page, opened with the model kind that
                        // TopTabActivity defines.
                        return TopModelsFragment.newInstance(TopTabActivity.MODEL_KIND);
                    case 2:
                        return FindFragment.newInstance();
                    default:
                        return AccountFragment.newInstance(null, null);
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}
