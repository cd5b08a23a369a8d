/*
 * A RedPack with player counts and a start-to-end window, giving a counts label, a title that
 * marks expiry, and the full window as text.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UniversityPack extends RedPack {
    @SerializedName("max_player")               int maxPlayerCount;
    @SerializedName("current_player_count")     int currentPlayerCount;
    @SerializedName("start_time")               long startAt;
    @SerializedName("end_time")                 long stopAt;

    public String playInfo(){
        // With 4 of 10 joined, this yields "4人/10人".
        return String.format("%s人/%s人", currentPlayerCount, maxPlayerCount);
    }

    /**
     * 获取一个可读的标题
     */
    public String humanTitle(){
        String res = String.format("%sMB - %s", v, title);
        // Besides building text, this sets the inherited valid flag to false once the end time has
        // passed, so calling it changes state; this method never sets the flag back to true.
        if(System.currentTimeMillis() > stopAt) {
            valid = false;
            res += " - 已结束";
        }
        return res;
    }

    public String availablePeriod(){
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(startAt);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(stopAt);

        // Two-digit year with precision down to the minute, in the default time zone; one
        // formatter renders both ends.
        DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm");

        return String.format("%s ~ %s", df.format(cal1.getTime()), df.format(cal2.getTime()));
    }

    @Override
    public boolean isValid() {
        // Reads the clock directly rather than the valid field that humanTitle sets.
        return System.currentTimeMillis() < stopAt;
    }
}
