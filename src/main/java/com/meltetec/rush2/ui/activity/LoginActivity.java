/*
 * Signs a user in either with a mobile number and SMS code or through WeChat or QQ authorization.
 * LoginPresenter does the network work and calls back into the public on… methods. Requesting a
 * code starts FreezeThread, which locks the button during a countdown. A social sign-in fills
 * socialInfos and asks the presenter whether the account exists; if registration is needed, the
 * form switches to a phone-binding step, and the next login tap sends socialInfos to
 * registerFullInfo. On success the user is cached, set on the application object, and the activity
 * finishes with LOGIN_OK.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.presenter.LoginPresenter;
import com.meltetec.rush2.util.SimUtils;
import com.meltetec.rush2.util.TelInfo;

import java.util.HashMap;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(LoginPresenter.class)
public class LoginActivity extends NucleusAppCompatActivity<LoginPresenter> {


    /**
     * Id to identity READ_CONTACTS permission request.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Passed to setResult after a successful login with no data Intent, so the calling screen can
     * tell a completed login from other results.
     */
    public static final int LOGIN_OK = 1099;
    /**
     * Package-private so that LoginDebugClickListener can log under the same tag.
     */
    static final String TAG = "LoginActivity";

    @BindView(R.id.btn_login)   Button btnLogin;
    @BindView(R.id.btn_qq_login)    ImageView btnQQLogin;
    @BindView(R.id.btn_weixin_login)    ImageView btnWeixinLogin;
    @BindView(R.id.btn_get_code)    Button btnGetCode;
    @BindView(R.id.tv_login_mobile)    EditText etMobile;
    @BindView(R.id.tv_login_code)    EditText mSmsCode;
    @BindView(R.id.social_view)     View socialView;
    @BindView(R.id.iv_header)   ImageView ivHeader;
    @BindView(R.id.tv_nickname) TextView tvNickname;
    @BindView(R.id.tv_login_title)  TextView tvLoginTitle;

    @BindView(R.id.btn_debug_login1)
    Button btnDebugLogin1;
    @BindView(R.id.btn_debug_login2)
    Button btnDebugLogin2;
    @BindView(R.id.btn_debug_login3)
    Button btnDebugLogin3;

    // UI references.
    private View mProgressView;
    private View mLoginFormView;

    SVProgressHUD mSVProgressHUD;

    /**
     * Null until a social authorization completes. It then holds the platform's user fields plus
     * the rush2_ keys added here, and its size decides which path the login button takes.
     */
    HashMap<String, Object> socialInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set up the login form.

        ButterKnife.bind(this);

        mSVProgressHUD = new SVProgressHUD(this);
        //Pre fetch the sim card mobile phone
        String personMobile = TelInfo.getInstance(getBaseContext()).getSim1_MSISDN();
        // Only values longer than 11 characters are filled in, with "+86" removed; e.g. "+86"
        // followed by 11 digits (14 characters) becomes the bare 11 digits, while a value that is
        // already 11 digits is not filled in at all.
        if (personMobile != null && personMobile.length() > 11) {
            etMobile.setText(personMobile.replace("+86", ""));
        }

        // The social profile block stays hidden until onSocialCheckedNeedRegister shows it.
        socialView.setVisibility(View.INVISIBLE);

        LoginDebugClickListener debugLogin = new LoginDebugClickListener(this);
        btnDebugLogin1.setOnClickListener(debugLogin);
        btnDebugLogin2.setOnClickListener(debugLogin);
        btnDebugLogin3.setOnClickListener(debugLogin);

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same format check controls both the code request and the countdown; an
                // invalid number selects the field so the user can retype it.
                if (SimUtils.isMobile(etMobile.getText().toString())) {

                    getPresenter().getSmsCode(etMobile.getText().toString());

                    // The button stays unclickable until FreezeThread restores it, about 59
                    // seconds later.
                    btnGetCode.setClickable(false);
                    FreezeThread freezeThread = new FreezeThread();
                    freezeThread.start();
                } else {
                    Toast.makeText(LoginActivity.this, "请输入合法的手机号码", Toast.LENGTH_SHORT).show();
                    etMobile.selectAll();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A completed authorization leaves at least the four rush2_ keys in the map, so
                // this test passes only after one. The tap then finishes social registration
                // instead of doing a plain mobile login.
                if (socialInfos != null && socialInfos.keySet().size() > 3) {

                    socialInfos.put("rush2_smscode", mSmsCode.getText());
                    socialInfos.put("rush2_mobile", etMobile.getText().toString());
                    getPresenter().registerFullInfo(socialInfos);

                } else {
                    getPresenter().login(etMobile.getText().toString(), mSmsCode.getText().toString());
                }

                // The progress HUD is dismissed by onUserLoginSuccess, onUserLoginFailed or
                // onSocialCheckedNeedRegister.
                mSVProgressHUD.show();

            }
        });


        //binding social buttons
        btnWeixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                weChat.authorize();

                PlatformActionListener listener = new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

                    }
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // The platform's own user map becomes socialInfos, so its fields, such as
                        // nickname read later by onSocialCheckedNeedRegister, travel together with
                        // the rush2_ keys.
                        LoginActivity.this.socialInfos = hashMap;
                        socialInfos.put("rush2_thirdToken", platform.getDb().getToken());
                        socialInfos.put("rush2_thirdUid", platform.getDb().getUserId());
                        socialInfos.put("rush2_thirdType", "wechat");
                        // WeChat names its avatar field headimgurl and QQ uses figureurl_qq_2;
                        // both are copied into the shared rush2_icon_url key, so later code reads
                        // one key for either platform.
                        socialInfos.put("rush2_icon_url", hashMap.get("headimgurl"));    //avatar url from the third party

                        getPresenter().checkSocialAccount(socialInfos);
                        mSVProgressHUD.show();

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_SHORT).show();
                    }

                };

                // The listener is attached before showUser, so the user data from that call
                // reaches onComplete.
                weChat.setPlatformActionListener(listener);
                weChat.removeAccount(true);
                weChat.showUser(null);
            }
        });

        btnQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.authorize();
                PlatformActionListener listener = new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        //get the infos you want here.
                        String token= platform.getDb().getToken();
                        String uid =platform.getDb().getUserId();

                        LoginActivity.this.socialInfos = hashMap;
                        socialInfos.put("rush2_thirdToken", token);
                        socialInfos.put("rush2_thirdUid", uid);
                        socialInfos.put("rush2_thirdType", "qq");
                        socialInfos.put("rush2_icon_url", hashMap.get("figureurl_qq_2"));    //avatar url from the third party

                        // Same path as the WeChat branch: the presenter decides between logging in
                        // and onSocialCheckedNeedRegister.
                        getPresenter().checkSocialAccount(socialInfos);
                        mSVProgressHUD.show();

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_SHORT).show();
                    }

                };

                qq.setPlatformActionListener(listener);
                qq.removeAccount(true);
                qq.showUser(null);
            }
        });

    }

    /**
     * LoginPresenter onSuccess Call Back
     *
     * @param user got user model
     */
    public void onUserLoginSuccess(User user) {
        // Times only the cache write below, in milliseconds, for the log.
        long timestamp = System.currentTimeMillis();

        Log.d(TAG, "[1]User info => " + user.toString());
        // The user is written to the local cache before it becomes the application's current user.
        user.writeCache(this);

        long cost = System.currentTimeMillis() - timestamp;
        Log.d(TAG, "[2]After secure write cache cost => " + String.valueOf(cost));

        //update application obj
        Rush2.i.setCurrentUser(user);
        mSVProgressHUD.dismiss();

        setResult(LOGIN_OK, null);
                finish();
    }

    public void onUserLoginFailed(int code, String msg) {

        mSVProgressHUD.dismiss();
        Toast.makeText(this, String.format("登录失败[%s:%s]", code, msg), Toast.LENGTH_SHORT).show();
    }

    public void onSmsCodeSend(String smsCode) {
        // A result longer than 4 characters is placed straight into the code field; null or a
        // value of 4 characters or fewer leaves the field for the user to type.
        if (smsCode != null && smsCode.length() > 4) {
            mSmsCode.setText(smsCode);
        }
    }

    /**
     * Runs when the social account still needs a phone number. It hides the normal login rows,
     * shows the platform nickname and avatar, and leaves the mobile and code fields in place for
     * the binding tap.
     */
    public void onSocialCheckedNeedRegister() {

        //hide the current view
        findViewById(R.id.linearLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.textView).setVisibility(View.INVISIBLE);

        tvLoginTitle.setText("还差最后一步，请绑定手机号");
        // Expects the platform data to contain nickname and the rush2_icon_url set in onComplete;
        // a missing key makes toString throw here.
        tvNickname.setText(socialInfos.get("nickname").toString());

        Log.d(TAG, "user header url => " + socialInfos.get("rush2_icon_url").toString());
        String headerUrl = socialInfos.get("rush2_icon_url").toString();
        // An empty URL falls back to the default head image.
        if(headerUrl != null && headerUrl.length() > 0) {
            Glide.with(this)
                    .load(headerUrl)
                    .into(ivHeader);
        }else{
            ivHeader.setImageResource(R.mipmap.default_head_s);     //补救策略
        }
        socialView.setVisibility(View.VISIBLE);
        socialView.invalidate();

        mSVProgressHUD.dismiss();

    }

    /**
     * Counts down on a background thread and posts each label change with runOnUiThread, because
     * views may only be changed on the UI thread.
     */
    class FreezeThread extends Thread {

        public int seconds = 60;

        public void run() {

            // Starting from 60, the label shows 60 down to 2, one second apart; when seconds
            // reaches 1 the loop ends and the button is restored.
            while (seconds > 1) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        btnGetCode.setText(String.format("%s秒后重试", seconds));
                    }
                });

                seconds --;
                try {
                    // An interrupt only cuts that second short; the loop keeps counting.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnGetCode.setClickable(true);
                    btnGetCode.setText("获取验证码");
                }
            });

        }
    }

}
