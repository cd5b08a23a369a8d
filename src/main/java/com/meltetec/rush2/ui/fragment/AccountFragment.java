/*
 * Shows the current user's name, avatar and profit line above a two-column grid filled by
 * AccountAdapter, and handles logging in and out. Every redraw goes through refreshUserInfo, which
 * reads the current user from Rush2.i afresh, so logging in or out only has to change that user
 * and then redraw. Tapping the name while nobody is signed in opens LoginActivity for a result.
 * Tapping the button while a user is signed in swaps in the empty user. Redraws run on resume or
 * when the page becomes visible, and each runs only when the other condition also holds.
 */
package com.meltetec.rush2.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.AuthBaseActivity;
import com.meltetec.rush2.ui.activity.LoginActivity;
import com.meltetec.rush2.ui.adapter.AccountAdapter;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountFragment extends Fragment {

    final String TAG = getClass().getSimpleName();

    @BindView(R.id.user_name) TextView tvUserName;
    @BindView(R.id.user_profit) TextView tvProfits;
    @BindView(R.id.iv_user_head) CircleImageView ivUserHead;

    @BindView(R.id.info_list) RecyclerView recyclerView;
    @BindView(R.id.btn_login) Button btnLogin;

    private AccountAdapter adapter;

    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        ButterKnife.bind(this, view);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User u = Rush2.i.getCurrentUser();

                // Acts as a logout only when a user is signed in. It clears the cached user data
                // and runs User.localLoad, then replaces the current user with the empty user and
                // redraws, so the header falls back to the login prompt and default avatar.
                if (!u.isEmptyUser()) {
                    User.clearCache(getContext());
                    User.localLoad(getContext());
                    Rush2.i.setCurrentUser(User.emptyUser());
                    refreshUserInfo();
                }
            }
        });

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = Rush2.i.getCurrentUser();
                // Opens the login screen only when nobody is signed in; its result comes back to
                // onActivityResult under REQ_LOGIN.
                if( user.isEmptyUser() ) {
                    Intent i = new Intent();

                    i.setClass(getContext(), LoginActivity.class);
                    startActivityForResult(i, AuthBaseActivity.REQ_LOGIN);
                }
            }
        });

        // Account entries are laid out two per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 3));

        adapter = new AccountAdapter(getContext());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume redraws the header only after setUserVisibleHint has reported the page visible;
        // if the page becomes visible later, setUserVisibleHint redraws it instead.
        if( visible )
            refreshUserInfo();
    }

    /**
     * Holds the last value passed to setUserVisibleHint. It starts false, so onResume does not
     * redraw until the page has been reported visible at least once.
     */
    boolean visible = false;

    private synchronized void refreshUserInfo() {
        Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXX refreshUserInfo");
        User u = Rush2.i.getCurrentUser();

        // The empty user gets the login prompt and the default head image. A signed-in user gets
        // its name, and its head image is loaded by Glide, which ties the request to this
        // fragment's lifecycle.
        if( u.isEmptyUser() ){
            tvUserName.setText("点击登录");
            ivUserHead.setImageResource(R.mipmap.default_head_s);
        } else {
            tvUserName.setText(u.getName());

            Log.d(TAG, "User icon url => " + u.getHeadUrl());

            Glide.with(this)
                    .load(u.getHeadUrl())
                    .into(ivUserHead);

            ivUserHead.setVisibility(View.VISIBLE);
        }

        Spanned profitText;
        // The two-argument fromHtml with legacy mode exists only from API 24 (N); older devices
        // use the single-argument form. The profit line is set for both empty and signed-in users.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            profitText = Html.fromHtml(u.getUserProfitHtmlText(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            profitText = Html.fromHtml(u.getUserProfitHtmlText());
        }
        tvProfits.setText(profitText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login is kept here; everything else goes to the superclass.
        if (requestCode == AuthBaseActivity.REQ_LOGIN && resultCode == LoginActivity.LOGIN_OK) {
            // Login result needs no further handling here
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stored even when the fragment is not resumed, so the next onResume knows whether to
        // redraw.
        visible = isVisibleToUser;

        // Before the page is resumed its views may not exist yet; onResume refreshes it then.
        if( isVisibleToUser && isResumed() ) {
            refreshUserInfo();
        }
    }
}
