/*
 * Holds the signed-in user's profile, points and last known location, and persists the token,
 * name, points and mobile in a SecurePreferences file. A user with a null token counts as empty,
 * which drives both isEmptyUser and the HTML points banner. writeCache stores those four fields,
 * localLoad rebuilds a User only when a token key exists and otherwise returns null, and
 * clearCache wipes the file. All three open the same file name and password, which is how they see
 * each other's data.
 */
package com.meltetec.rush2.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.securepreferences.SecurePreferences;

public class User {
    public double lat;
    public double lng;

    public boolean synchronizing = false;

    @SerializedName("icon_url")         String headUrl;
    /**
     * A null token is what marks the user as not signed in.
     */
    @SerializedName("token")            String token = null;
    @SerializedName("name")             String name;
    @SerializedName("point")            int point=0;
    
    int v;

    String url;

    public String mobile;
    /**
     * Both coordinates are replaced together, so lat and lng always come from the same update.
     */
    public void updateLocation(double lat, double lng){
        this.lat=lat;
        this.lng=lng;
    }

    /**
     * Builds the placeholder user shown before sign-in: a fixed guest name, a null token and zero
     * points, so isEmptyUser returns true for it.
     */
    public static User emptyUser(){
        User u = new User();
        u.name = "未登录用户";
        u.token = null;
        u.point = 0;

        return u;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Joins the fields with " - ", so a guest with 0 points and no mobile prints "未登录用户 - 0 -
        // null - null".
        return String.format("%s - %s - %s - %s",name,point, mobile,token);
    }

    public void writeCache(Context ctx){
        // Uses the same file name and password as localLoad and clearCache; a different pair would
        // open a separate store.
        SharedPreferences prefs = new SecurePreferences(ctx, "userpassword", "my_user_prefs.xml");
        // commit writes synchronously on the calling thread; lat, lng, headUrl, v and url are not
        // stored, so they return to their defaults after localLoad.
        prefs.edit()
                .putString("token", this.token)
                .putInt("point", this.point)
                .putString("mobile", this.mobile)
                .putString("name", this.name)
                .commit();
    }

    public boolean isEmptyUser(){
        return (this.token == null);
    }

    public String getUserProfitHtmlText(){
        String html;
        // Guests get a login prompt; signed-in users see point inside the red font tag, so point
        // 120 renders "你已获得120积分".
        if (this.isEmptyUser()) {
            html = "<span style=\"color:#00f\"><big>登录后查看积分余额</big></span>";
        } else {
            html = String.format("<span style=\"color:#00f\"><big>你已获得<font color=\"#C64645\"><big>%s</big></font>积分</big></span>", this.point);
        }
        return html;
    }

    public static User localLoad(Context ctx){
        // Stays null when no token key is stored, so callers receive null rather than an empty
        // user.
        User u = null;

        SharedPreferences prefs = new SecurePreferences(ctx, "userpassword", "my_user_prefs.xml");
        // What writeCache stores is read back; the other fields keep their defaults.
        if (prefs.contains("token")) {
            u = new User();
            u.token = prefs.getString("token", null);
            u.name = prefs.getString("name", null);
            u.point = prefs.getInt("point", 0);
            u.mobile = prefs.getString("mobile", null);
        }

        return u;
    }

    public static void clearCache(Context ctx){
        SharedPreferences prefs = new SecurePreferences(ctx, "userpassword", "my_user_prefs.xml");
        // Removes every key in this file, after which localLoad finds no token and returns null.
        prefs.edit()
                .clear()
                .commit();
    }
}
