/*
 * Probes the given URL once on a background thread and shows whether it answered and how long that
 * took. The result replaces the placeholder text on the main thread.
 */
package com.melvavel.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melvavel.im.chat.R;

import java.net.HttpURLConnection;
import java.net.URL;

/** Checks whether the server answers and shows the result with the time it took. */
public class NetworkDetectionActivity extends Activity {
    public static void start(Context context, String url, boolean autoStart) {
        Intent intent = new Intent(context, NetworkDetectionActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("autoStart", autoStart);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView result = new TextView(this);
        result.setPadding(48, 48, 48, 48);
        result.setText(R.string.chat_network_detection);
        setContentView(result);
        String url = getIntent().getStringExtra("url");
        // Android does not allow network calls on the main thread, so the probe runs on its own
        // thread.
        new Thread(() -> {
            long start = System.currentTimeMillis();
            boolean reachable;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                // Any HTTP status counts as reachable, even an error status. getResponseCode()
                // returns -1 when the reply is not valid HTTP.
                reachable = connection.getResponseCode() > 0;
                connection.disconnect();
            } catch (Exception e) {
                // Any exception, such as a bad URL, a refused connection or a timeout, counts as
                // unreachable.
                reachable = false;
            }
            String text = getString(reachable ? R.string.chat_network_detection_ok : R.string.chat_network_detection_fail)
                    + " (" + (System.currentTimeMillis() - start) + " ms)";
            runOnUiThread(() -> result.setText(text));
        }).start();
    }
}
