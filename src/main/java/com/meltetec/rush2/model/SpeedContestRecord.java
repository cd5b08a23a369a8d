/*
 * One entry of a speed-contest ranking, decoded by Gson from the name, is_mine, op, net_type,
 * model and v keys, with bean-style accessors and a shortened model for display. The JSON key v is
 * exposed as the profit, and is_mine as myself.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

public class SpeedContestRecord {
    /**
     * This field is not renamed, so Gson reads it from a JSON key named delay.
     */
    long delay;

    @SerializedName("name")         String usename;
    @SerializedName("is_mine")      boolean myself;
    @SerializedName("op")         String operator;

    @SerializedName("net_type")     String network;
    @SerializedName("model")        String model;

    @SerializedName("v")            int profit;
    public String icon_url;

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getUsename() {
        return usename;
    }

    public void setUsename(String usename) {
        this.usename = usename;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String safeModel(){
        // model must be non-null; models longer than 10 characters are cut to their first 10, so
        // "ABCDEFGHIJKL" gives "ABCDEFGHIJ", and shorter ones are returned unchanged.
        return getModel().length() > 10 ? getModel().substring(0,10) : getModel();
    }

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }
}
