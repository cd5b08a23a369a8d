package com.meltetec.rush2.model;

/**
 * What every red pack has: its id, its value v in points, a title and whether it can still be
 * opened.
 */
public class RedPack {
    public int id;
    public int v;
    public String title;
    public boolean valid;

    public int getId() {
        return id;
    }

    public boolean isValid() {
        return valid;
    }
}
