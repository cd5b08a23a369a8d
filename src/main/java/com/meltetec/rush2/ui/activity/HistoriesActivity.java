/*
 * Screen that lists the user's point history. onCreate binds a SimpleAdapter over rows and asks
 * the presenter for data. onRequestSuccess turns each History into a row map and refreshes the
 * list.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.History;
import com.meltetec.rush2.presenter.HistoriesPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nucleus5.factory.RequiresPresenter;

/**
 * The user's point history, a row for each change: time, type and signed points.
 */
@RequiresPresenter(HistoriesPresenter.class)
public class HistoriesActivity extends AuthBaseActivity<HistoriesPresenter> {

    /**
     * The adapter reads this list directly, so it is refilled in place rather than replaced.
     */
    List<Map<String, Object>> rows = new ArrayList<>();
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histories);

        // Keys match view ids by position: "time" goes to tv_time, "type" to tv_type and "points"
        // to tv_points.
        adapter = new SimpleAdapter(this, rows, R.layout.history_item,
                new String[]{"time", "type", "points"},
                new int[]{R.id.tv_time, R.id.tv_type, R.id.tv_points});
        ((ListView) findViewById(R.id.history_list)).setAdapter(adapter);

        getPresenter().request();
    }

    public void onRequestSuccess(List<History> histories) {
        // Cleared first, so a repeated response replaces the rows instead of appending to them.
        rows.clear();
        for (History h : histories) {
            Map<String, Object> row = new HashMap<>();
            row.put("time", h.ts);
            row.put("type", h.name);
            row.put("points", h.signedPoint());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
