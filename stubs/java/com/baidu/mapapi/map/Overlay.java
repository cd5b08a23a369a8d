// Stand-in for Baidu map's Overlay: something drawn on the map, with its z-index and extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    final int zIndex;
    final Bundle extraInfo;

    Overlay(int zIndex, Bundle extraInfo) {
        this.zIndex = zIndex;
        this.extraInfo = extraInfo;
    }

    public int getZIndex() {
        return zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
