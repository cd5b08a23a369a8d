/*
 * One page of game scenes as decoded by Gson: the page number plus a list of scenes, each carrying
 * an icon URL, a name, a sid and an amount.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GameScenes {
    public ArrayList<GameScene> list;

    public int page;


    public class GameScene {
        @SerializedName("icon_url")
        public String icon;

        @SerializedName("name")
        public String name;

        @SerializedName("sid")
        public int sid;

        public int amount = 0;
    }

}
