package com.meltetec.rush2.model;

/**
 * A place that holds speed and university packs.
 */
public class Room {
    public int id;
    public String name;
}
