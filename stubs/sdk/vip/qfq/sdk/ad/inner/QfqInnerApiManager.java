/*
 * Stand-in for the maker's SDK network layer: a real HTTP GET or POST of host + path on a
 * background thread, the JSON answer handed to the listener on the main thread.
 */
package vip.qfq.sdk.ad.inner;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vip.qfq.sdk.ad.QfqAdSdk;

public class QfqInnerApiManager {

    public interface QfqRespListener {
        void onResponse(JSONObject jsonObject);

        void onErrorResponse(String error);
    }

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Whether the app is "open" (out of review), as the audit config says.
     */
    public volatile boolean appOpen;

    public boolean isAppOpen() {
        return appOpen;
    }

    public void setAppOpen(boolean appOpen) {
        this.appOpen = appOpen;
    }

    public void refreshUserCoin(int coin) {
        QfqAdSdk.getUserManager().getUser().coin = coin;
    }

    public void getQfqDataWithPath(String host, String path, JSONObject params, QfqRespListener listener) {
        Uri.Builder builder = Uri.parse(host + path).buildUpon();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, params.optString(key));
            }
        }
        send("GET", builder.build().toString(), null, listener);
    }

    public void postQfqDataWithPath(String host, String path, JSONObject params, QfqRespListener listener) {
        send("POST", host + path, params == null ? "{}" : params.toString(), listener);
    }

    public final void send(String method, String url, String body, QfqRespListener listener) {
        executor.execute(() -> {
            JSONObject answer = null;
            String error;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : readAll(in);
                connection.disconnect();
                if (code < 400) {
                    answer = new JSONObject(text);
                    error = null;
                } else {
                    // The server's own message is the error text, where it gives one.
                    error = text.isEmpty() ? "HTTP " + code : new JSONObject(text).optString("msg", "HTTP " + code);
                }
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final JSONObject response = answer;
            final String message = error;
            mainHandler.post(() -> {
                if (message == null) {
                    listener.onResponse(response);
                } else {
                    listener.onErrorResponse(message);
                }
            });
        });
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
