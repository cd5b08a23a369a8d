/*
 * One history entry with a time string, a type label and a signed point value.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

public class History {
    @SerializedName("time")         public String ts;
    @SerializedName("type")         public String name;
            public int value;

    public String signedPoint(){
        // Zero and positive values get an explicit plus, so 5 gives "+5"; negative values keep
        // their own minus.
        return value >= 0 ? "+"+String.valueOf(value) : String.valueOf(value);
    }
}
