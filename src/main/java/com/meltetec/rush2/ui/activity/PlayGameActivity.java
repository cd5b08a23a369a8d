/*
 * Simulates one red-packet round on a single screen. onCreate draws a random pool, splits it into
 * one share per player, adds the first player and starts MockThread. The thread wakes about once a
 * second: in status 0 it adds simulated players until player_count is reached, and in status 1 it
 * counts readCount down to 0, then sets status 2 and makes open_rush clickable. Clicking open_rush
 * reveals every share, explodes the button and sets status 3, which ends the thread loop. gs,
 * players and notice are shared by the UI thread and MockThread, and the thread posts its view
 * changes through runOnUiThread.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Player;
import com.meltetec.rush2.ui.adapter.GamePlayerAdapter;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import tyrantgit.explosionfield.ExplosionField;

public class PlayGameActivity extends AppCompatActivity {

    MarqueeView marqueeView;
    View open_rush;
    TextView profit;
    TextView tvLable;

    View frame;
    RecyclerView recyclerView;
    GamePlayerAdapter adapter;
    TextView tv_all_profit;




    /**
     * Rolling feed for the marquee that keeps at most the two newest notices, newest first. Adding
     * the same text twice keeps both copies.
     */
    static class Notice{
        LinkedList<String> list = new LinkedList<String>();

        public void addNotice(String notice){
            list.addFirst(notice);
            // The cap is two, so a third add drops the oldest entry.
            if (list.size()>2)
                list.removeLast();
        }

        public List<String> getNotices(){
            // Returns the live list rather than a copy, so later adds and clears change what the
            // marquee was given.
            return list;
        }

        public void clear()
        {
            list.clear();
        }
    }

    // 模拟游戏
    List<Player> players = new ArrayList<>();

    // 定义游戏状态
    GameStatus gs = new GameStatus();
    // 游戏事件通知
    Notice notice = new Notice();
    // 整体红包资金池，单位M
    int allProfit = 100;
    // 每个用户的实际收益情况
    int[] realps;
    // 定义参与游戏的人数
    int player_count = 5;

    /**
     * Round state that MockThread reads and writes on each tick. The open_rush click and onDestroy
     * set status to 3 to end the round.
     */
    static class GameStatus
    {
        // 游戏状态：0 - 等待队员加入； 1 - 游戏倒计时；2 - 准许开始；3 - 游戏结束
        int status = 0;
        // 游戏倒数记数(单位 秒)
        int readCount = 10;

        /**
         * Puts the round back to waiting with a full 10-second countdown; onCreate calls it before
         * players join.
         */
        public void reset()
        {
            readCount = 10;
            status = 0;
        }
    }

    // 后台控制线程
    MockThread mock;

    ExplosionField mExplosionField;
    static int gameStatus = 0;

    public void gameRead()
    {
    }

    public void gameFinished()
    {
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);

        // 获取随机数产生器
        Random rand = new Random();

        // 获取游戏相关信息
        player_count = getIntent().getExtras().getInt("player_count");
        // realps has one slot per player, and slot i becomes the share of players.get(i) when
        // open_rush is clicked.
        realps = new int[player_count];

        // 计算一开始的资金池
        allProfit = (rand.nextInt(9))*100;
        // Random weights from 1 to 100, so sum is at least player_count and the division below
        // never divides by zero.
        int[] ps = new int[player_count];
        int sum = 0;
        for (int i=0;i<player_count;i++)
        {
            ps[i] = rand.nextInt(100)+1;
            sum += ps[i];
        }

        int one2four = 0;
        // All shares but the last are the weight's fraction of the pool, truncated. The last takes
        // the remainder, so the shares add up to allProfit. Example: pool 300 and weights
        // {10,20,30} give 50, 100 and then 300-150=150.
        for (int i=0;i<player_count-1;i++)
        {
            float percentage = (float)ps[i]/sum;
            realps[i] = (int)(allProfit * percentage);
            one2four += realps[i];
        }
        realps[player_count-1] = allProfit - one2four;


        tv_all_profit = findViewById(R.id.tv_all_profit);
        tv_all_profit.setText(String.format("%sM流量积分",allProfit));



        // gs and players belong to this screen, and are reset before a new round.
        gs.reset();
        // 重置玩家列表和通知
        players.clear();
        notice.clear();

        // 加入系统用户
        Player p;
        // The first player is named demo-1, and MockThread continues the numbering from
        // players.size().
        String name = "demo-"+String.valueOf(players.size()+1);
        p = new Player(name,"Sumsung 9100i", "3G 联通", "?", false);
        players.add(p);
        notice.addNotice("游戏还未开始，等待其他人加入");
        notice.addNotice("游戏还未开始，等待其他人加入");

        marqueeView = findViewById(R.id.marqueeView);
        marqueeView.startWithList(notice.getNotices());

        profit = findViewById(R.id.tv_profit);
        recyclerView = findViewById(R.id.player_list_rv);
        tvLable = findViewById(R.id.tv_rush_ct);
        frame = findViewById(R.id.frame);

        mExplosionField = ExplosionField.attach2Window(this);

        open_rush = findViewById(R.id.open_rush);
        open_rush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // realps[0] is the share of the first player, the one added in onCreate.
                profit.setText(String.format("%s积分", realps[0]));
                // By the time the button can be clicked, status 1 has been reached, which needs
                // players.size() to equal player_count, so each index is within realps.
                for (int i=0; i<players.size(); i++)
                {
                    players.get(i).score = String.valueOf(realps[i]);
                }
                // Makes the adapter show the scores just filled in.
                adapter.afterPickup = true;
                adapter.notifyDataSetChanged();

                mExplosionField.explode(open_rush);
                // Status 3 ends the MockThread loop after its current sleep.
                gs.status = 3;
                notice.clear();

                notice.addNotice("游戏结束");
                marqueeView.setNotices(notice.getNotices());
                profit.setVisibility(View.VISIBLE);
            }
        });
        // The button is disabled until the countdown reaches zero in MockThread.
        open_rush.setClickable(false);

        recyclerView = findViewById(R.id.player_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GamePlayerAdapter(this, (List)players);
        recyclerView.setAdapter(adapter);

        mock = new MockThread();
        mock.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The round ends with its screen: status 3 ends the MockThread loop, and the interrupt cuts
        // its sleep short.
        gs.status = 3;
        mock.interrupt();
    }

    /**
     * 定义游戏的模拟线程
     */
    class MockThread extends Thread{
        /**
         * Paces the loop at one step per second. An interrupt only shortens the sleep; the loop
         * then checks gs.status.
         */
        public void tick()
        {
            try {
                sleep(1000L);
            } catch (InterruptedException e){
            }

        }

        @Override
        public void run() {
            // 游戏状态标志
            while (gs.status<3){
                // The sleep comes before the state check, so each stage starts about a second
                // after the previous one.
                tick();

                switch (gs.status)
                {
                    case 0:
                        // 模拟用户进入
                        if (players.size()<player_count)
                        {
                            Player p;
                            String name = "demo-"+String.valueOf(players.size()+1);
                            p = new Player(name,"Sumsung 9100i", "3G 联通", "?", false);
                            players.add(p);

                            notice.addNotice(String.format("用户[%s]进入游戏....",name));
                            Random random = new Random();
                            try{
                                sleep(random.nextInt(7000));
                            }catch (InterruptedException e){
                            }
                        }else{
                            // 触发倒计时
                            gs.status = 1;
                            notice.clear();
                            notice.addNotice(String.format("游戏人员达到%s人，准备开始", player_count));
                            notice.addNotice(String.format("游戏马上开始，进入倒计时...."));
                        }
                        // Runs after either branch, so the marquee and the player list follow each
                        // join and the switch to countdown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marqueeView.setNotices(notice.getNotices());
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case 1:
                        // 倒计时重复记时
                        gs.readCount = gs.readCount - 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvLable.setText(String.valueOf(gs.readCount));
                            }
                        });

                        if (gs.readCount<1)
                        {
                            gs.status = 2;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Enables the button; the countdown label is hidden and the
                                    // notices are replaced with a single prompt to grab.
                                    open_rush.setClickable(true);
                                    notice.clear();
                                    notice.addNotice("抢红包....");
                                    tvLable.setVisibility(View.GONE);
                                }
                            });
                        }
                    break;

                }

            }
        }
    }
}
