/*
 * Pairs a timestamp ts with a boolean result res.
 */
package com.meltetec.rush2.model;

public class OpenPackHelperModel {
    public long ts;
    public boolean res;
}
