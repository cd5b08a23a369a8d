/*
 * Holds a tip string and a list of options, each with an id, a v and a cost.
 */
package com.meltetec.rush2.model;

import java.util.List;

public class ExchangeOption {
    public String tip;

    public List<Option> list;

    public class Option {
        public int id;
        public String v;
        public int cost;
    }


}
