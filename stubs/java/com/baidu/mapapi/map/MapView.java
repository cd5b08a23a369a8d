// Stand-in for Baidu map's MapView: no map tiles, just a plain backdrop on which each marker is a
// clickable ImageView (a direct child, tagged with its Marker). Markers are placed around the
// view's centre by their offset from the markers' mean position (about 1 km to the edge);
// children are kept in zIndex order, so higher ones are drawn on top.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MapView extends ViewGroup {

    private static final double DEGREES_TO_EDGE = 0.01;

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8F0E0);
    }

    public BaiduMap getMap() {
        return map;
    }

    void addMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(marker.icon.resId);
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onMarkerClicked(marker);
            }
        });
        int index = 0;
        while (index < getChildCount() && markerOf(getChildAt(index)).zIndex <= marker.zIndex) {
            index++;
        }
        addView(view, index, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void removeMarkers() {
        removeAllViews();
    }

    private static Marker markerOf(View child) {
        return (Marker) child.getTag();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        if (n == 0) {
            return;
        }
        double lat = 0;
        double lng = 0;
        for (int i = 0; i < n; i++) {
            lat += markerOf(getChildAt(i)).position.latitude / n;
            lng += markerOf(getChildAt(i)).position.longitude / n;
        }
        int w = r - l;
        int h = b - t;
        double pxPerDegree = Math.min(w, h) / 2.0 / DEGREES_TO_EDGE;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            Marker marker = markerOf(child);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The icon's bottom centre points at the marker's position.
            int x = (int) (w / 2 + (marker.position.longitude - lng) * pxPerDegree) - cw / 2;
            int y = (int) (h / 2 - (marker.position.latitude - lat) * pxPerDegree) - ch;
            x = Math.max(0, Math.min(x, w - cw));
            y = Math.max(0, Math.min(y, h - ch));
            child.layout(x, y, x + cw, y + ch);
        }
    }
}
