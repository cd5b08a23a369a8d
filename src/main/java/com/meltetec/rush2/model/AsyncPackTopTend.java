/*
 * Gson-mapped snapshot of a timed pack, holding player counts, a time window and ranked records,
 * plus a title built from v and a validity check against the clock.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AsyncPackTopTend {
    @SerializedName("max_player")               public int maxPlayerCount;
    @SerializedName("current_player_count")     public int currentPlayerCount;
    @SerializedName("start_time")               public long startAt;
    @SerializedName("end_time")                 public long stopAt;

    public int v;

    @SerializedName("list")
    public List<SpeedContestRecord> tops;

    /**
     * 获取一个可读的标题
     */
    public String packTitle(){
        // v is inserted with %s, so v = 50 gives "50M拼速奖励".
        return String.format("%sM拼速奖励", v);
    }

    public boolean valid() {
        // stopAt is compared with System.currentTimeMillis, so it must be in epoch milliseconds;
        // when the two are equal, the pack is invalid.
        return stopAt > System.currentTimeMillis();
    }
}
