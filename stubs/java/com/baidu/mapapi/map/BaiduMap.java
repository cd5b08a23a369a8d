// Stand-in for Baidu map's BaiduMap: the overlays of one MapView and the marker click listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        // Only markers get drawn in this stub; other overlays are just listed, unlike Baidu map,
        // which draws them.
        if (overlay instanceof Marker) {
            mapView.addMarker((Marker) overlay);
        }
        return overlay;
    }

    /** Removes every overlay from the map. */
    public void clear() {
        overlays.clear();
        mapView.removeMarkers();
    }

    void onMarkerClicked(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }
}
