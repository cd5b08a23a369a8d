/*
 * Checks the map of nearby location red packs: with location granted and one GPS fix, the map
 * shows the server's packs as marker views, and opening one credits its points or shows the
 * server's refusal. mapAfterFix builds the screen into the shared field, which the @After method
 * pauses so its rescan thread ends between tests. open taps a marker, taps the dialog's open
 * button, advances the clock past the delayed work, and waits for the result toast. Further tests
 * check that a second tap during the spin credits once, that the rescan thread and location
 * listeners live only while resumed, and that denying permission toasts and closes.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.meltetec.rush2.model.LocationRedPack;
import com.meltetec.rush2.ui.activity.LocationMapViewActivity;
import com.yanzhenjie.permission.PermissionActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationPackJobsTest {
    /**
     * Every test must set this, since pauseMap uses it after each one.
     */
    private ActivityController<LocationMapViewActivity> screen;

    /** Pauses the map, which ends its rescan thread. */
    @After
    public void pauseMap() {
        screen.pause();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The map with location granted, after a GPS fix at the centre of the fixed packs. */
    private ViewGroup mapAfterFix() {
        // Built without setup so the permissions are granted before the screen asks for them.
        screen = Robolectric.buildActivity(LocationMapViewActivity.class);
        // Granted up front, so the permission flow shown in the last test is skipped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners the screen registered, which makes it load packs
        // around this point.
        shadowOf(locationManager()).simulateLocation(fix);
        // The map's markers are the child views of the first view under the content root.
        ViewGroup map = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        // Any child means the packs have been placed.
        Jobs.await(() -> map.getChildCount() > 0);
        return map;
    }

    /** The packs on the map by id, with their marker views. */
    private static Map<Integer, ImageView> markers(ViewGroup map) {
        Map<Integer, ImageView> byId = new HashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Each child's tag is its Marker, whose extra info holds the LocationRedPack under the
            // key "pack".
            Marker marker = (Marker) map.getChildAt(i).getTag();
            byId.put(((LocationRedPack) marker.getExtraInfo().get("pack")).id, (ImageView) map.getChildAt(i));
        }
        return byId;
    }

    /** Taps a marker, then the open button of the dialog it shows; returns the dialog's value. */
    private static TextView open(ImageView marker) {
        // Reset so the toast count in the wait below counts only this tap's result.
        ShadowToast.reset();
        marker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_open).performClick();
        // 800 ms of simulated time lets the delayed work after the open tap run before waiting for
        // the server's toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Jobs.await(() -> ShadowToast.shownToastCount() > 0);
        return dialog.findViewById(R.id.tv_profit);
    }

    @Test
    public void aFixShowsNearbyPacksAndOpeningOneCreditsItsPoints() {
        Jobs.login(Jobs.newMobile());
        Map<Integer, ImageView> markers = markers(mapAfterFix());
        // Packs 101 to 104 are expected around the fix.
        assertEquals(Arrays.asList(101, 102, 103, 104), markers.keySet().stream().sorted().toList());
        assertEquals(R.mipmap.red_location, shadowOf(markers.get(101).getDrawable()).getCreatedFromResId());
        // Pack 103 shows the invalid icon, while 101 shows the normal one.
        assertEquals(R.mipmap.red_location_invalid, shadowOf(markers.get(103).getDrawable()).getCreatedFromResId());

        TextView value = open(markers.get(101));
        assertEquals("20", value.getText().toString());
        assertEquals("20积分已经加入到您的账号中", ShadowToast.getTextOfLatestToast());
        // The fresh user began at 0, so the local user now holds exactly the 20 points.
        assertEquals(20, Rush2.i.getCurrentUser().getPoint());
    }

    @Test
    public void aSecondTapWhileThePackSpinsOpensItNoMore() throws Exception {
        Jobs.login(Jobs.newMobile());
        ShadowToast.reset();
        markers(mapAfterFix()).get(101).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The second tap lands 500 ms in, before the 800 ms the open takes.
        dialog.findViewById(R.id.tv_open).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Jobs.await(() -> ShadowToast.shownToastCount() > 0);
        // Extra simulated time and a real second let any second request answer before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // A single toast shows that only the first tap opened the pack.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("20积分已经加入到您的账号中", ShadowToast.getTextOfLatestToast());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.tv_profit)).getText().toString());
    }

    @Test
    public void openingAnEndedPackFails() {
        Jobs.login(Jobs.newMobile());
        TextView value = open(markers(mapAfterFix()).get(103));
        assertEquals("操作失败[409]:红包已经过期", ShadowToast.getTextOfLatestToast());
        // The refused open leaves the value at 0 and credits nothing.
        assertEquals("0", value.getText().toString());
        assertEquals(0, Rush2.i.getCurrentUser().getPoint());
    }

    @Test
    public void rescanRunsWhileResumedAndStopsOnPause() throws Exception {
        Jobs.login(Jobs.newMobile());
        mapAfterFix();
        // The rescan thread is private, so it is read through reflection.
        Field field = LocationMapViewActivity.class.getDeclaredField("freshMapThread");
        field.setAccessible(true);
        Thread rescan = (Thread) field.get(screen.get());
        // A timed wait means the thread is sleeping between rescans.
        Jobs.await(() -> rescan.getState() == Thread.State.TIMED_WAITING);
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        screen.pause();
        // The pause must stop the thread within five seconds and remove the location listeners.
        rescan.join(5000);
        assertFalse(rescan.isAlive());
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void deniedLocationPermissionToastsAndCloses() {
        Jobs.login(Jobs.newMobile());
        // No permission is granted here, so the screen starts the library's permission flow.
        screen = Robolectric.buildActivity(LocationMapViewActivity.class).setup();
        LocationMapViewActivity map = screen.get();
        // AndPermission first asks itself whether to show a rationale, then asks the system.
        Intent ask = shadowOf(map).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // The first activity is only built so its check runs and starts the second, which asks the
        // system.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Every requested permission is answered as denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        // Denial shows a toast asking for the map permission and finishes the map screen.
        assertEquals("需要使用地图权限", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
    }
}
