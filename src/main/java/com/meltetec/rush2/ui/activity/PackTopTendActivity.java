/*
 * A plain screen that only inflates activity_pack_top_tend; it has no presenter and no logic of
 * its own.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meltetec.rush2.R;

public class PackTopTendActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_top_tend);
    }
}
