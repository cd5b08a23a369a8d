/*
 * On start, a background thread downloads the configured test url, counts its bytes, times the
 * download and posts the size, time and speed through showResult.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.view.View;

import com.meltetec.rush2.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Network speed: times a download from the test url and shows its size, time and speed.
 */
public class SpeedTestActivity extends TesterActivity {

    @Override
    public void startTest(View view) {
        testResult.setText("测速中...");
        final String url = getString(R.string.speed_test_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    long start = System.currentTimeMillis();
                    InputStream in = new URL(url).openStream();
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        total += n;
                    }
                    in.close();
                    // The 1 ms floor keeps the speed division from dividing by zero on an instant
                    // download.
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    // For example, 2,097,152 bytes in 1000 ms show as 2048KB and 2048.0KB/s. The
                    // KB figure uses integer division, so it is truncated.
                    text = String.format("下载：%sKB\n用时：%sms\n速度：%.1fKB/s", total / 1024, ms,
                            total * 1000.0 / 1024 / ms);
                } catch (IOException e) {
                    // On failure the error message takes the place of the whole result.
                    text = "测速失败：" + e.getMessage();
                }
                showResult(text);
            }
        }).start();
    }
}
