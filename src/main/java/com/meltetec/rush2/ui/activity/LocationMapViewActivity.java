/*
 * Shows location-based red packs as markers on a map and lets the user open one. On create it asks
 * for the location permission and closes with a toast if that is denied. While the activity is
 * resumed, a background thread calls loadRedPack every 20 seconds, which asks MapPresenter to scan
 * around the current position fields inherited from the base map activity. The presenter answers
 * through showMapData, onFailed and the two unveil callbacks. A marker tap builds a PickupDialog
 * from the pack stored in the marker, and the unveil callbacks act on the most recently built
 * dialog.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.LocationRedPack;
import com.meltetec.rush2.presenter.MapPresenter;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(MapPresenter.class)
public class LocationMapViewActivity extends BaseMapActivity {

    boolean mIsMove;
    boolean mIsChangeCity;

    /**
     * Set by each marker tap, so it stays null until the first tap; the unveil callbacks use it
     * and expect a tap to have come first.
     */
    PickupDialog mPickupDialog;

    /**
     * Holds the last non-empty list passed to showMapData; a null or empty scan leaves both this
     * list and the markers as they were.
     */
    List<LocationRedPack> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("位置红包");

        // Request code 588 ties this request to the check in the listener's onFailed; the granted
        // path does nothing, so the map simply carries on.
        AndPermission.with(this).requestCode(588).permission(Permission.LOCATION).callback(listener).start();
        initListeners();

    }

    private PermissionListener listener = new PermissionListener() {
    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {

    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if(requestCode == 588){
            Toast.makeText(LocationMapViewActivity.this, "需要使用地图权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
};

    protected void initListeners() {

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map does no default handling and every
                // marker tap opens the pickup dialog.
                onPackClicked(marker);
                return true;
            }
        });
    }


    /**
     * Static, so it is shared by every instance of this activity; onResume clears it and onPause
     * sets it.
     */
    static boolean stopRefreshMap = false;
    Thread freshMapThread;
    @Override
    public void onResume(){
        super.onResume();
        Log.d("BaseMapActivity", "MapView onResuemd!!!!!!!!!!!!!!");
        stopRefreshMap = false;
        // A new thread is made on every resume, so loadRedPack and the presenter's scan call run
        // on this background thread, not the main thread.
        freshMapThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Rescans every 20000 ms (20 s) while resumed. The first scan comes only after the
                // first sleep. An interrupt from onPause ends this thread, even when a quick resume
                // has already cleared the flag for the next one.
                while(!stopRefreshMap){
                    try {
                        Thread.sleep(20000);
                    }catch (InterruptedException e){
                        break;
                    }
                    loadRedPack();
                }
                Log.d("BaseMapActivity", "refresh stopped!!!!!");
            }
        });
        freshMapThread.start();
    }

    @Override
    public void onPause(){
        super.onPause();
        stopRefreshMap = true;
        // The flag stops the thread between scans; the interrupt ends its sleep and the thread with
        // it, without scanning once more.
        freshMapThread.interrupt();
    }

    boolean mHadRequest = false;

    @Override
    public void loadRedPack(){          //callback from BaseMapActivity

        String msg = String.format("in loadRedPack methods => lat:[%s], lng:[%s]", mCurrentLat, mCurrentLng);
        Log.d("BaseMapActivity", msg);
        // The presenter reports back through showMapData on success or onFailed on error.
        getPresenter().scanPack(mCurrentLat, mCurrentLng);
    }

    /**
     * 当解开红包成功
     * @param points 本次抢到的积分数
     * @param dbPointSize 服务器的积分余额
     */
    public void onUnveiledPackSuccess(int points, int dbPointSize){
        // Stores the server's balance instead of adding to the old value, so the local count
        // matches the server; e.g. points 5 and dbPointSize 120 set the user's point to 120 while
        // the toast reports 5.
        Rush2.i.getCurrentUser().setPoint(dbPointSize);
        Toast.makeText(this, String.format("%s积分已经加入到您的账号中", points), Toast.LENGTH_SHORT).show();
        mPickupDialog.openSuccess();
    }

    /**
     * 解开红包失败
     * @param errorCode 失败原因状态码
     * @param errMsg 失败原因文字描述
     */
    public void onUnveilPackFailed(int errorCode, String errMsg){
        Toast.makeText(this, String.format("操作失败[%s]:%s", errorCode, errMsg), Toast.LENGTH_SHORT).show();
        // The dialog shows 0 instead of the pack value and still plays its opening animation.
        mPickupDialog.openFailed();
    }

    /**
     * 扫描红包失败
     * @param errorCode 失败原因状态码, 0 为网络错误
     * @param errMsg 失败原因文字描述
     */
    public void onFailed(int errorCode, String errMsg){
        Toast.makeText(this, String.format("操作失败[%s]:%s", errorCode, errMsg), Toast.LENGTH_SHORT).show();
    }

    /**
     * 更新并显示扫描到的红包信息
     * @param list 返回的红包列表
     */
    public void showMapData(List<LocationRedPack> list) {
        Log.d("BaseMapActivity", "=======in method showMapData");
        // This return comes before clear(), so an empty or null result keeps the previous markers
        // on screen.
        if (list == null || list.size() == 0) {
            return;
        }
        // Removes every overlay first, so markers from the previous scan do not pile up.
        mBaiduMap.clear();
        LatLng ll;
        OverlayOptions ooA;
        for (LocationRedPack pack : list) {
            ll = new LatLng(pack.lat, pack.lng);
            Bundle bundle = new Bundle();
            // onPackClicked reads the pack back under this same "pack" key, so the two keys must
            // match.
            bundle.putSerializable("pack", pack);
            // Valid packs get z-index 100 and invalid ones 9, so a valid marker draws above an
            // invalid one where they overlap.
            int zIndex = 100;
            BitmapDescriptor descripter = null;
            if(pack.isValid()) {
                descripter = BitmapDescriptorFactory.fromResource(R.mipmap.red_location);
            }else{
                descripter = BitmapDescriptorFactory.fromResource(R.mipmap.red_location_invalid);
                zIndex = 9;
            }
            ooA = new MarkerOptions()
                    .position(ll)
                    .icon(descripter)
                    .extraInfo(bundle)
                    .zIndex(zIndex)
                    .draggable(false);
            mBaiduMap.addOverlay(ooA);
        }
        mDataList = list;
    }


    private void onPackClicked(Marker marker) {
        Log.d("BaseMapActivity", "in method onPackClicked");

        LocationRedPack model = (LocationRedPack) marker.getExtraInfo().get("pack");

        // A new dialog replaces the field on each tap; the presenter, the pack and the position at
        // tap time are set before show because the dialog's open button uses them.
        mPickupDialog = new PickupDialog(LocationMapViewActivity.this, model);
        mPickupDialog.mapPresenter = getPresenter();
        mPickupDialog.packet = model;
        mPickupDialog.lat = mCurrentLat;
        mPickupDialog.lng = mCurrentLng;
        mPickupDialog.show();
    }

}
