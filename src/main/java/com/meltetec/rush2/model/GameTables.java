/*
 * One page of game tables; each table carries ownership, a password, a status, a key and player
 * counts, and formats those counts for display.
 */
package com.meltetec.rush2.model;

import java.util.ArrayList;

public class GameTables {

    public ArrayList<GameTable> list;
    public int page;


    public class GameTable {
        public int max_player;
        public boolean owner;
        public String password;
        public int player_count;
        public String status;
        public String key;
        public String name;
        public int gid;
        public String created_at;

        public String getPlayerText() {
            // With 3 of 6 seats taken, this yields "3人/6人".
            return String.format("%s人/%s人", player_count, max_player);
        }

        public String getTableIconText() {
            // max_player = 6 gives "6人场".
            return String.format("%s人场", max_player);
        }
    }

}
