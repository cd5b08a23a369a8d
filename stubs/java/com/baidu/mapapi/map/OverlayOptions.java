// Stand-in for Baidu map's OverlayOptions: the description of something to draw on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** Makes the overlay these options describe. */
    abstract Overlay build();
}
