/*
 * Tests the ranking screens. TopTabActivity switches between a user ranking and a model ranking
 * held in its shared list field, and MainActivity's second page shows the model ranking. The
 * activity's content holds one extra child, counted as 2, while a request is loading; the tests
 * read a count of 1 as the load being finished. Each switch must fully replace the list: a user
 * ranking has names, and a model ranking has models but no names.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.TopTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopsJobsTest {

    /** The text of the first row's name. */
    private static String firstName(RecyclerView list) {
        // Throws if the list has no attached rows, so callers wait for a child first.
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_username)).getText().toString();
    }

    @Test
    public void topTabLoadsUsersThenModelsBehindTheHud() {
        ActivityController<TopTabActivity> screen = Robolectric.buildActivity(TopTabActivity.class).create();
        TopTabActivity tops = screen.get();
        ViewGroup content = tops.findViewById(android.R.id.content);
        RecyclerView list = tops.findViewById(R.id.list);
        // Right after create(), before any lifecycle step that loads data, the content already
        // holds the loading overlay as its second child.
        assertEquals(2, content.getChildCount());
        screen.start().resume().visible();
        // The load starts only once the screen is started and resumed, and completes when the list
        // fills and the overlay is removed.
        Jobs.await(() -> !tops.list.isEmpty() && content.getChildCount() == 1);
        for (Tops t : tops.list) {
            assertNotNull(t.name);
        }
        Jobs.await(() -> list.getChildCount() > 0);
        assertEquals(tops.list.get(0).name, firstName(list));
        // Each user row shows the entry's value followed by the points suffix.
        assertEquals(tops.list.get(0).v + "积分",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_delay)).getText().toString());

        TextView models = tops.findViewById(R.id.tv_top_model);
        models.performClick();
        // Switching tab shows the overlay again right away, before the model request returns.
        assertEquals(2, content.getChildCount());
        Jobs.await(() -> tops.list.get(0).model != null && content.getChildCount() == 1);
        for (Tops t : tops.list) {
            assertNull(t.name);
            assertNotNull(t.model);
        }
        Jobs.await(() -> firstName(list).equals(tops.list.get(0).model));

        models.performClick();
        // Clicking the tab that is already selected starts no new request, so no overlay appears.
        assertEquals(1, content.getChildCount());

        // back on the users' tab, a reattached screen gets the users' list again, not the models'
        tops.findViewById(R.id.tv_top_user).performClick();
        Jobs.await(() -> tops.list.get(0).name != null && content.getChildCount() == 1);
        // Pausing and resuming reloads the data for the current tab. If a stale tab were
        // remembered, the list would hold models and the name check would fail.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tops.list.get(0).name);
    }

    @Test
    public void modelsPageOfMainLoadsOnResume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment index 1 is the model ranking page, following the order asserted in StartTest,
        // and its root view is the list.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().getFragments().get(1).getView();
        Jobs.await(() -> list.getChildCount() > 0);
        List<String> models = new ArrayList<>();
        // The same ranking is fetched directly from the server API and read synchronously with
        // blockingFirst. Only membership is checked, because the order on screen might differ from
        // the server's order.
        for (Tops t : Rush2.getServerAPI().topModels().blockingFirst().content) {
            models.add(t.model);
        }
        assertTrue(models.contains(firstName(list)));
    }
}
