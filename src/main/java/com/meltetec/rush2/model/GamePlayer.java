/*
 * Player record decoded by Gson, sorted by v from largest to smallest, which shows v as a points
 * label.
 */
package com.meltetec.rush2.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class GamePlayer implements Comparable{
    public int v;
    public String op;
    public String name;
    @SerializedName("mobile_model")public String model;
    public String net_type;
    public String id;
    public String icon_url;
    public boolean is_mine;

    public String getProfit(){
        // A zero v is shown as "?", while v = 30 gives "30积分".
        return v==0?"?":String.format("%s积分", v);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // 由大到小
        GamePlayer u = (GamePlayer) o;
        // The comparison is reversed so that larger v sorts first, and equal v returns 0; o must
        // be a GamePlayer or the cast throws ClassCastException.
        if (u.v > v) return 1;
        else if(u.v < v) return -1;
        return 0;
    }
}
