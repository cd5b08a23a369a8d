/*
 * Plain record of an id, a string v and an integer cost.
 */
package com.meltetec.rush2.model;

public class DataPackage {
    public int id;
    public String v;
    public int cost;
}
