/*
 * Checks the home page of MainActivity and the web screen it opens: the home fragment reloads the
 * current user from the server and fills its banner with the server's ads, and tapping an ad
 * starts WebActivity with that ad's url. An empty user sees a login prompt and no refresh, and a
 * token the server rejects produces a 401 toast. The web test drives the WebView through its
 * shadow: links load in place, and the up button steps back through history before finishing.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltetec.rush2.model.Ad;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.WebActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** MainActivity with its home page (page 0). */
    private static View home(MainActivity[] main) {
        // The built activity is returned through the one-element array so callers can use it
        // alongside the home view.
        main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = main[0].getSupportFragmentManager().getFragments().get(0);
        return home.getView();
    }

    @Test
    public void homeRefreshesUserAndItsBannerAdsOpenWebActivity() {
        User user = Jobs.login(Jobs.newMobile());
        // The point is spoiled locally, so seeing 0 again proves the home page reloaded the user
        // from the server.
        user.setPoint(-1);
        MainActivity[] main = new MainActivity[1];
        View home = home(main);
        TextView profit = home.findViewById(R.id.tv_home_profit);
        LinearLayout banner = home.findViewById(R.id.banner);
        // Read straight from the server so the banner's size and its second ad's url can be
        // compared.
        List<Ad> ads = Rush2.getServerAPI().ads().blockingFirst().content;

        Jobs.await(() -> profit.getText().toString().equals("你已获得0积分")
                && banner.getChildCount() == ads.size());
        assertEquals(0, Rush2.i.getCurrentUser().getPoint());
        assertEquals(user.getToken(), Rush2.i.getCurrentUser().getToken());

        // The banner's second child matches ads.get(1).
        banner.getChildAt(1).performClick();
        Intent web = shadowOf(main[0]).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ads.get(1).url, web.getStringExtra("url"));
    }

    @Test
    public void emptyUserIsAskedToLogInWithoutRefresh() {
        Rush2.i.setCurrentUser(User.emptyUser());
        View home = home(new MainActivity[1]);
        TextView profit = home.findViewById(R.id.tv_home_profit);
        // Waiting for the banner shows the page has finished its loading, so a missing toast means
        // no refresh was tried.
        Jobs.await(() -> ((LinearLayout) home.findViewById(R.id.banner)).getChildCount() > 0);
        assertEquals("登录后查看积分余额", profit.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRefreshToastsItsStatus() {
        User stale = User.emptyUser();
        // A token the server does not know makes the refresh fail with status 401.
        stale.setToken("no-such-token");
        Rush2.i.setCurrentUser(stale);
        home(new MainActivity[1]);
        Jobs.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("刷新用户失败[401]"));
    }

    @Test
    public void webKeepsLinksAndUpStepsBackThenCloses() {
        String start = Rush2.getServerAPI().ads().blockingFirst().content.get(0).url;
        // A second ad page on the same host, used as the tapped link.
        String link = start.replace("/ad/1", "/ad/2");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", start)).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(start, shadow.getLastLoadedUrl());
        // The shadow keeps no history of its own loads, so the start page is pushed by hand.
        shadow.pushEntryToHistory(start);

        // Returning true means the WebView handled the link itself: it loads there and no new
        // activity starts.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadow.pushEntryToHistory(link);

        // With two pages in history, up steps back once to the start page and keeps the screen
        // open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(start, web.getUrl());
        assertFalse(activity.isFinishing());
        // With the start page alone left, up finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
