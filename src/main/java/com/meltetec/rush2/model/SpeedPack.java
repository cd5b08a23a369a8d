/*
 * A RedPack with player counts and a start/end window, formatting them for display and treating
 * the pack as claimable only while the current time is before stopAt.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SpeedPack extends RedPack {
    @SerializedName("max_player")               int maxPlayerCount;
    @SerializedName("current_player_count")     int currentPlayerCount;
    @SerializedName("start_time")               long startAt;
    @SerializedName("end_time")                 long stopAt;

    public String playInfo(){
        // With 2 of 5 joined, this yields "2人/5人".
        return String.format("%s人/%s人", currentPlayerCount, maxPlayerCount);
    }

    /**
     * 获取一个可读的标题
     */
    public String humanTitle(){
        // Uses the inherited v and title, so v = 100 with title T gives "100MB - T".
        return String.format("%sMB - %s", v, title);
    }

    public String availablePeriod(){
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(stopAt);

        // Only the hour and minute of stopAt are shown, in the default time zone, so the date is
        // dropped.
        DateFormat df = new SimpleDateFormat("HH:mm");

        String res;
        // The same isValid check picks the wording: an active pack reads as ending at that time,
        // and an expired one as ended, with the time in brackets.
        if(isValid()){
            res = String.format("将于%s结束", df.format(cal2.getTime()));
        }else{
            res = String.format("已结束[%s]", df.format(cal2.getTime()));
        }
        return res;
    }

    /**
     * 红包是否可领取
     */
    @Override
    public boolean isValid() {
        return System.currentTimeMillis() < stopAt;
    }
}
