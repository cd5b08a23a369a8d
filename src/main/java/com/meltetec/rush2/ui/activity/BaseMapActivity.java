package com.meltetec.rush2.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.presenter.MapPresenter;

import nucleus5.view.NucleusAppCompatActivity;

/**
 * A map screen that follows the device's location: each fix is kept, also as the app's last
 * location, and loadRedPack is called.
 */
public abstract class BaseMapActivity extends NucleusAppCompatActivity<MapPresenter>
        implements LocationListener {

    protected MapView mMapView;
    protected BaiduMap mBaiduMap;
    protected double mCurrentLat;
    protected double mCurrentLng;

    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new MapView(this);
        setContentView(mMapView);
        mBaiduMap = mMapView.getMap();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission there are no fixes; the screen asks for it and resumes again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLat = location.getLatitude();
        mCurrentLng = location.getLongitude();
        Rush2.i.lat = mCurrentLat;
        Rush2.i.lng = mCurrentLng;
        loadRedPack();
    }

    /**
     * Asks for the packs near the current location.
     */
    public abstract void loadRedPack();
}
