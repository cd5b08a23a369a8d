/*
 * Plain data holder for a game's gid, host, key, exchange and v.
 */
package com.meltetec.rush2.model;

public class GameInfo {
    public String exchange;
    public String gid;
    public String host;
    public String key;
    public int v;
}
