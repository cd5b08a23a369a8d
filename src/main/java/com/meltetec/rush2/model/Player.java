/*
 * A GamePlayer built locally from display strings, whose score text replaces the parent's points
 * formatting.
 */
package com.meltetec.rush2.model;

public class Player extends GamePlayer {
    public String network;
    public String score;
    public boolean myself;

    public Player(String name, String model, String network, String score, boolean myself) {

        this.name = name;
        this.model = model;
        this.network = network;
        // network fills both its own field and the inherited net_type, so code reading either
        // field sees the same value.
        this.net_type = network;
        this.score = score;
        this.myself = myself;
    }

    /**
     * The share shown once the pack is open, "?" before.
     */
    @Override
    public String getProfit() {
        // Returns score as given and never consults v.
        return score;
    }
}
