/*
 * Display model for a game section that combines a title, status text, an Android drawable
 * resource id and current versus maximum player counts, all set through the constructor.
 */
package com.meltetec.rush2.model;

public class GameSection {
    public GameSection(String title, String status, int drawableResourceId, int max,
                       int current) {
        this.title = title;
        this.status = status;
        this.drawableResourceId = drawableResourceId;
        maxPlayer = max;
        currentPlayer = current;
    }

    public String title;

    public String status;
    public int maxPlayer;
    public int currentPlayer;
    public int drawableResourceId;
}
