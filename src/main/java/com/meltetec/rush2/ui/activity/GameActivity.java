/*
 * Runs a single game room screen. On each resume it reads gid, sid and passcode from the intent
 * and asks the presenter to join. The presenter's onJoinGameInfo callback configures the AMQP
 * factory and starts a background thread that binds its own queue to the room's exchange and
 * forwards every message body to mqHandler on the main thread. mqHandler turns join, out, start
 * and msg actions into player-list reloads, marquee text and a countdown that ends with the
 * openPack view pulsing. Tapping that view shakes it and requests a pickup, and onPickupOk
 * explodes it and shows the profit.
 */
package com.meltetec.rush2.ui.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.GamePlayer;
import com.meltetec.rush2.presenter.GamePresenter;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;
import com.meltetec.rush2.ui.adapter.GamePlayerAdapter;
import com.meltetec.rush2.util.ShareUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.QueueingConsumer;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

import org.json.JSONException;
import org.json.JSONObject;

import tyrantgit.explosionfield.ExplosionField;

@RequiresPresenter(GamePresenter.class)
public class GameActivity extends AuthBaseActivity<GamePresenter> {
    static final String TAG = "GameActivity";
    @BindView(R.id.action_button_wrapper)
    View frame;
    @BindView(R.id.btn_share)
    Button btn_share;
    @BindView(R.id.btn_start)
    Button btn_start;
    @BindView(R.id.iv_open_pack)
    View openPack;
    @BindView(R.id.player_list)
    RecyclerView recyclerView;
    @BindView(R.id.tv_my_profit)
    TextView profit;
    @BindView(R.id.tv_all_profit)
    TextView tv_all_profit;
    @BindView(R.id.tv_label)
    TextView tvLable;

    MarqueeView marqueeView;
    ExplosionField mExplosionField;
    /**
     * Number of one-second ticks after a start action: the label shows 5, then 4 down to 0, and
     * the pulse animation begins about five seconds after the start message.
     */
    static final int DEF_COUNTDOWN_Start = 5;
    /**
     * Remaining ticks. It is changed only in mqHandler's start and COUNTDOWN_MSG branches, so it
     * is touched only on the main thread.
     */
    int currentCountdown;
    int gid;
    /**
     * Set from the intent in onResume, where -1 means the extra is absent and closes the activity.
     * A value of 0 marks a private room for isPrivateRoom and the share link.
     */
    int sid;
    String passcode;
    GamePlayerAdapter adapter;
    /**
     * This instance is handed to the adapter in onCreate. onUpdatePlayers clears and refills it
     * instead of reassigning the field, so the adapter keeps being given the same list object.
     */
    List<GamePlayer> players = new ArrayList<>();

    // AMQP
    ConnectionFactory factory = new ConnectionFactory();
    /**
     * Stays alive while subscribed. onResume skips rejoining while it is alive, and onDestroy
     * interrupts it.
     */
    Thread subscribeThread;
    /**
     * Both values are read by the subscribe thread when it binds its queue, so onJoinGameInfo must
     * assign them before calling subscribe.
     */
    String routingKey;
    String exchangeName;

    /**
     * Message.what codes for mqHandler: MQ_MSG carries a broker message body under the bundle key
     * "msg", and COUNTDOWN_MSG is a delayed tick the handler posts to itself.
     */
    static final int MQ_MSG = 0;
    static final int COUNTDOWN_MSG = 1;
    Handler mqHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);

        marqueeView = findViewById(R.id.marquee_view);

        // Starts an endlessly repeating horizontal shake and sends the pickup request for this
        // room. onPickupOk later explodes the same view.
        openPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = nope(openPack);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.start();
                getPresenter().pickup(gid);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The share address's type depends on isPrivateRoom, with gid and passcode
                // appended as query values.
                ShareUtils.showShare(GameActivity.this,
                        getString(R.string.share_title_knockPassWord),
                        getString(R.string.share_text),
                        String.format("%s/share/share_room.html?type=%s&num=%s&code=%s",
                                "http://share.example",
                                isPrivateRoom() ? "knockPassWord" : "knock",
                                gid,
                                passcode));
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting needs at least three players in the currently loaded list. With fewer,
                // a toast is shown and no request is sent.
                if (players != null && players.size() >= 3) {
                    // 发送请求
                    getPresenter().requestStart(gid);
                } else {
                    Toast.makeText(GameActivity.this,
                            "至少达到3人才能开始游戏", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mExplosionField = ExplosionField.attach2Window(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        adapter = new GamePlayerAdapter(this, players);
        recyclerView.setAdapter(adapter);


        // Created on the main thread without an explicit Looper, so it runs on the main looper.
        // Broker messages and countdown ticks are therefore handled there and may update views
        // directly.
        mqHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == MQ_MSG) {
                    // MQ消息
                    String message = msg.getData().getString("msg");
                    Log.d(TAG, "mq-message:" + message);

                    try {
                        JSONObject obj = new JSONObject(message);
                        // getString throws JSONException when "action" is missing or the body is
                        // not JSON, and the empty catch below drops such messages.
                        String action = obj.getString("action");

                        // Join and out both reload the player list through the presenter rather
                        // than editing it locally, then show content.name in the marquee.
                        if (action.equals("join")) {

                            // 重新加载游戏用户
                            getPresenter().refreshPalyers(gid);

                            String name = obj.getJSONObject("content").getString("name");
                            marqueeView.startWithText(String.format("%s加入了游戏", name));
                        } else if (action.equals("out")) {
                            // 重新加载游戏用户
                            getPresenter().refreshPalyers(gid);

                            String name = obj.getJSONObject("content").getString("name");
                            marqueeView.startWithText(String.format("%s离开了游戏", name));
                        } else if (action.equals("start")) {
                            marqueeView.startWithText("已经坐满，游戏马上开始");

                            // 启动倒计时
                            currentCountdown = DEF_COUNTDOWN_Start;
                            // Shows the initial 5 and posts the first tick one second later. The
                            // COUNTDOWN_MSG branch continues the chain from there.
                            tvLable.setText(String.format("倒计时：%s...", currentCountdown));
                            mqHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                        } else if (action.equals("msg")) {
                            // optString returns an empty string instead of throwing when "content"
                            // is missing.
                            String content = obj.optString("content");
                            Log.d(TAG, "mq-message:" + content);
                            marqueeView.startWithText(content);
                        } else if (action.equals("result")) {
                            // 游戏结束
                        }
                    } catch (JSONException e) {
                    }
                } else if (msg.what == COUNTDOWN_MSG) {
                    // Decrements before displaying, so ticks show 4, 3, 2, 1, 0. At 0 no further
                    // tick is posted, the label is hidden and an infinite tada starts.
                    currentCountdown--;
                    tvLable.setText(String.format("倒计时：%s...", currentCountdown));
                    if (currentCountdown == 0) {
                        marqueeView.startWithText("赶快抢红包...");
                        tvLable.setVisibility(View.GONE);
                        ObjectAnimator animator = tada(openPack);
                        animator.setRepeatCount(ValueAnimator.INFINITE);
                        animator.start();
                    } else {
                        mqHandler.sendEmptyMessageDelayed(COUNTDOWN_MSG, 1000);
                    }
                }
            }
        };
    }

    /**
     * Only sid 0 is private. Any other value, including the -1 fallback, counts as public.
     */
    public boolean isPrivateRoom() {
        if (sid == 0)
            return true;
        else
            return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Extras are reread on every resume. A gid of 0 or a sid of -1 are the absent-value
        // defaults and close the activity below.
        gid = getIntent().getIntExtra("gid", 0);
        sid = getIntent().getIntExtra("sid", -1);
        passcode = getIntent().getStringExtra("passcode");

        if (gid == 0 || sid == -1) {
            Toast.makeText(GameActivity.this, "没有提供房间号，不能进入！", Toast.LENGTH_SHORT).show();
            GameActivity.this.finish();
        } else {
            setTitle(String.format("红包游戏-房间:%s", gid));

            // Joins only when no subscription thread is running, so returning to the foreground
            // with a live thread sends no second join.
            if (subscribeThread == null || !subscribeThread.isAlive()) {
                // 进入游戏
                getPresenter().joinGame(gid, passcode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 尝试退出游戏
        getPresenter().outGame(gid);
        // The interrupt makes the blocked nextDelivery throw InterruptedException, which leaves
        // the try block and closes the connection.
        if (subscribeThread != null) {
            subscribeThread.interrupt();
        }
    }

    /**
     * Called by the presenter after a successful join. The factory and routing fields must be set
     * before subscribe starts the thread that reads them, and info.v is shown as the total points.
     */
    public void onJoinGameInfo(GameInfo info) {
        // 链接RMQ
        setupConnectionFactory(info);

        this.routingKey = info.key;
        this.exchangeName = info.exchange;

        // 更新积分
        tv_all_profit.setText(String.format("%s积分", info.v));

        subscribe(mqHandler);
    }

    public void onJoinFailed(int status, String msg) {
        // 进入游戏失败
        Toast.makeText(GameActivity.this,
                String.format("进入游戏失败[%s]: %s", status, msg),
                Toast.LENGTH_SHORT).show();

        GameActivity.this.finish();
    }

    /**
     * Sorts the incoming list in place by GamePlayer's natural order, copies it into players, and
     * redraws every row.
     */
    public void onUpdatePlayers(List<GamePlayer> users) {
        this.players.clear();
        Collections.sort(users);
        this.players.addAll(users);
        this.adapter.notifyDataSetChanged();
    }

    public void onPickupOk(GameInfo info) {
        marqueeView.startWithText("游戏已经结束，积分自动计入您的账号");
        profit.setText(String.format("%s积分", info.v));
        mExplosionField.explode(openPack);

        // 更新用户列表
        getPresenter().refreshPalyers(gid);
        // The flag is set right after the reload is requested. The new rows arrive later through
        // onUpdatePlayers.
        adapter.afterPickup = true;
    }

    public void onPickupFailed(int status, String msg) {
    }

    /**
     * Starts one thread that connects, subscribes and then blocks forever, turning each delivery
     * into an MQ_MSG for handler. A new call replaces the subscribeThread reference.
     */
    void subscribe(final Handler handler) {
        subscribeThread = new Thread(new Runnable() {
            public void run() {
                // Closing the connection when the thread ends also closes its channel and the
                // queue declared below.
                try (Connection connection = factory.newConnection()) {
                    Channel channel = connection.createChannel();
                    // Limits the broker to one unacknowledged message in flight for this channel.
                    channel.basicQos(1);

                    // queueDeclare() without arguments creates a server-named, exclusive,
                    // auto-delete queue, so each subscription gets its own queue.
                    AMQP.Queue.DeclareOk q = channel.queueDeclare();
                    channel.queueBind(q.getQueue(), exchangeName, routingKey);
                    QueueingConsumer consumer = new QueueingConsumer(channel);
                    // autoAck is true, so each delivery counts as acknowledged once it is sent,
                    // and no message is redelivered.
                    channel.basicConsume(q.getQueue(), true, consumer);

                    // 更新用户列表
                    getPresenter().refreshPalyers(gid);

                    while (true) {
                        // Blocks until a message arrives or the thread is interrupted.
                        QueueingConsumer.Delivery delivery = consumer.nextDelivery();
                        // Decodes the body with the platform's default charset.
                        String message = new String(delivery.getBody());

                        Message msg = handler.obtainMessage();
                        msg.what = MQ_MSG;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", message);
                        msg.setData(bundle);

                        handler.sendMessage(msg);
                    }

                } catch (InterruptedException e) {
                } catch (Exception e1) {
                    // Any other failure is logged and ends the thread. Because automatic recovery
                    // is disabled, nothing reconnects.
                    e1.printStackTrace();
                    Log.d(TAG, "链接MQ失败:" + e1.getMessage());
                }
            }
        });
        subscribeThread.start();
    }

    /**
     * Splits info.host at its first colon: for name:5672 the host becomes name and the port 5672.
     * A value without a colon makes indexOf return -1, and substring then throws.
     */
    private void setupConnectionFactory(GameInfo info) {
        factory.setAutomaticRecoveryEnabled(false);
        factory.setUsername(getString(R.string.amqp_user));
        factory.setPassword(getString(R.string.amqp_password));
        factory.setVirtualHost("/");

        // info.host has the form "host:port"
        int i = info.host.indexOf(":");
        factory.setHost(info.host.substring(0, i));
        factory.setPort(Integer.parseInt(info.host.substring(i + 1, info.host.length())));
    }

    // animator
    public static ObjectAnimator tada(View view) {
        // Uses a shake factor of 1, so the rotation swings reach ±3 degrees.
        return tada(view, 1);
    }

    /**
     * Over 1000 ms, the scale dips to 0.9 for the first 20%, holds 1.1 from 30% to 90%, then
     * returns to 1. Rotation alternates ±3 degrees times shakeFactor, so a factor of 2 swings ±6
     * degrees.
     */
    public static ObjectAnimator tada(View view, float shakeFactor) {

        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );

        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );

        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate)
                .setDuration(1000);
    }

    /**
     * Moves the view horizontally between -delta and +delta six times within 500 ms and ends at 0.
     * Delta is the spacing_medium dimension in pixels.
     */
    public static ObjectAnimator nope(View view) {
        int delta = view.getResources().getDimensionPixelOffset(R.dimen.spacing_medium);
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.10f, -delta),
                Keyframe.ofFloat(.26f, delta),
                Keyframe.ofFloat(.42f, -delta),
                Keyframe.ofFloat(.58f, delta),
                Keyframe.ofFloat(.74f, -delta),
                Keyframe.ofFloat(.90f, delta),
                Keyframe.ofFloat(1f, 0f)
        );
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);

    }
}
