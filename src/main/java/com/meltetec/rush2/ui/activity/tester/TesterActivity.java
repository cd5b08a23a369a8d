package com.meltetec.rush2.ui.activity.tester;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.meltetec.rush2.R;

/**
 * A network tool: its start button (android:onClick="startTest") runs the test, and the result
 * is shown as text.
 */
public abstract class TesterActivity extends AppCompatActivity {
    TextView testResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        testResult = findViewById(R.id.testResult);
    }

    int layout() {
        return R.layout.activity_tester;
    }

    //start button
    public abstract void startTest(View view);

    /** Shows a result computed on another thread. */
    void showResult(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testResult.setText(text);
            }
        });
    }
}
