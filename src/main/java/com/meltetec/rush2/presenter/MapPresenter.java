/*
 * Finds location red packs near a coordinate and unveils one of them, reporting both results to
 * LocationMapViewActivity. onCreate takes the user token once and registers two restartables.
 * scanPack and unveilPack store their arguments in the public fields lat, lng and pack, then start
 * the matching request, whose factory reads those fields when it builds the parameters. Both
 * requests share lat and lng, so the latest call of either method decides the coordinates any
 * later start uses.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.LocationRedPack;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.LocationMapViewActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class MapPresenter extends RxPresenter<LocationMapViewActivity> {
    /**
     * Class.toString() adds the prefix "class ", so the tag reads "class
     * com.meltetec.rush2.presenter.MapPresenter".
     */
    static final String TAG = MapPresenter.class.toString();

    private static final int SCAN_MAP_REDPACK = 1;
    private static final int UNVEIL_MAP_REDPACK = 2;
    public double lat;
    public double lng;
    public LocationRedPack pack;

    String token;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The token is read once here, and both requests send this value.
        token = Rush2.i.getCurrentUser().getToken();

        restartableLatestCache(SCAN_MAP_REDPACK,
                new Factory<Observable<ServerAPI.Response<List<LocationRedPack>>>>() {
                    @Override public Observable<ServerAPI.Response<List<LocationRedPack>>> create() {
                        HashMap<String, String> location = new HashMap<>();
                        // Coordinates go as decimal strings from String.valueOf; for example a lat
                        // of 31.2 becomes "31.2". Longitude is sent under the key "lon", not
                        // "lng".
                        location.put("lat", String.valueOf(lat));
                        location.put("lon", String.valueOf(lng));
                        return Rush2.getServerAPI().scanNearbyPack(token, location)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<LocationMapViewActivity, ServerAPI.Response<List<LocationRedPack>>>() {
                    @Override
                    public void accept(LocationMapViewActivity map, ServerAPI.Response<List<LocationRedPack>> response) throws Exception {
                        // Only status 0 carries packs; another status goes to onFailed.
                        if (response.status == 0) {
                            map.showMapData(response.content);
                        } else {
                            map.onFailed(response.status, response.msg);
                        }
                    }
                },
                new BiConsumer<LocationMapViewActivity, Throwable>() {
                    @Override
                    public void accept(LocationMapViewActivity locationMapViewActivity, Throwable throwable) throws Exception {
                        // Scan errors are logged and reported to the map.
                        Log.d(TAG, "XXXXXXXXXXXXXXXXX");
                        locationMapViewActivity.onFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(UNVEIL_MAP_REDPACK,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        final HashMap<String, String> unveilPackParams = new HashMap<>();
                        unveilPackParams.put("lat", String.valueOf(lat));
                        unveilPackParams.put("lon", String.valueOf(lng));
                        // pack must be non-null by the time this runs; its id is sent as the "pid"
                        // string.
                        unveilPackParams.put("pid", String.valueOf(pack.id));

                        return Rush2.getServerAPI().unveilPack(token, unveilPackParams)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<LocationMapViewActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(LocationMapViewActivity map, ServerAPI.Response<User> response) throws Exception {
                        if (response.status == 0) {
                            // The User content of the unveil response is split into its getV() and
                            // getPoint() values before reaching the map.
                            map.onUnveiledPackSuccess(response.content.getV(), response.content.getPoint());
                        } else {
                            // Server refusals pass the server's status and message; transport
                            // errors below use -99, not the 0 used by the scan flow.
                            map.onUnveilPackFailed(response.status, response.msg);
                        }
                    }
                },
                new BiConsumer<LocationMapViewActivity, Throwable>() {
                    @Override
                    public void accept(LocationMapViewActivity map, Throwable throwable) throws Exception {
                        map.onUnveilPackFailed(-99, throwable.getMessage());
                    }
                });
    }

    /**
     * Both coordinates are set before start, so the factory, which reads them when it runs, uses
     * this location.
     */
    public void scanPack(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        start(SCAN_MAP_REDPACK);
    }

    /**
     * This also replaces lat and lng, so a later start of the scan uses these coordinates too.
     */
    public void unveilPack(final double lat, final double lng, final LocationRedPack pack) {
        this.lat = lat;
        this.lng = lng;
        this.pack = pack;
        start(UNVEIL_MAP_REDPACK);
    }
}
