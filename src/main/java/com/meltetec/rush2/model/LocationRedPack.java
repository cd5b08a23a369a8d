/*
 * A RedPack tied to a position: the JSON keys lat and lon fill lat and lng, alongside an icons
 * string.
 */
package com.meltetec.rush2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationRedPack extends RedPack implements Serializable {
    @SerializedName("lat") public double lat;
    @SerializedName("lon") public double lng;

    public String icons;
}
