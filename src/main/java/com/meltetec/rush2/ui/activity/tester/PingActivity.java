/*
 * Ping tool with its own layout that adds a host field. On start, a background thread resolves the
 * typed host and probes it COUNT times with InetAddress.isReachable, timing each probe, then posts
 * the summary through showResult.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.meltetec.rush2.R;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Ping: checks four times whether the host the user typed answers, and how fast.
 */
public class PingActivity extends TesterActivity {
    /**
     * The number of probes, which is also the "sent" figure in the summary.
     */
    static final int COUNT = 4;

    EditText pingHost;

    /**
     * Overrides the base layout, so the base onCreate inflates the ping screen, which must also
     * contain testResult.
     */
    @Override
    int layout() {
        return R.layout.activity_ping;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, because that is where the content view is set.
        pingHost = findViewById(R.id.pingHost);
    }

    @Override
    public void startTest(View view) {
        final String host = pingHost.getText().toString().trim();
        testResult.setText(String.format("正在 Ping %s ...", host));
        // Resolving and probing block and use the network, so they run off the main thread, and
        // the result returns through showResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder text = new StringBuilder(String.format("Ping %s：", host));
                int received = 0;
                try {
                    // A resolve failure raises an IOException and skips every probe, so received
                    // stays 0 and the summary reads 4 sent, 0 received.
                    InetAddress address = InetAddress.getByName(host);
                    for (int i = 0; i < COUNT; i++) {
                        long start = System.currentTimeMillis();
                        // Each probe waits up to 1000 ms, and the reported time covers the whole
                        // isReachable call.
                        if (address.isReachable(1000)) {
                            received++;
                            text.append(String.format("\n来自 %s 的回复：时间=%sms", address.getHostAddress(),
                                    System.currentTimeMillis() - start));
                        } else {
                            text.append("\n请求超时");
                        }
                    }
                } catch (IOException e) {
                    text.append("\n无法访问目标主机：").append(e.getMessage());
                }
                // For example, 3 answers out of 4 give "已发送 4，已接收 3".
                text.append(String.format("\n已发送 %s，已接收 %s", COUNT, received));
                showResult(text.toString());
            }
        }).start();
    }
}
