/*
 * Runs one form-encoded POST per request on its own new thread, parses the JSON answer into a
 * GaeaResponse, and posts either the response or the exception back through a shared main-looper
 * Handler. Each asyncRequest call starts a separate thread, so requests run in parallel and their
 * callbacks may arrive in any order.
 */
package com.welbetec.gotsdk.internal.http;

import android.os.Handler;
import android.os.Looper;

import com.welbetec.gotsdk.internal.GaeaGameUtil;
import com.welbetec.gotsdk.internal.GaeaLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class GaeaGameHttpUtil {
    private static final String TAG = "GaeaGameHttpUtil";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * POSTs params form-encoded on a new thread; the listener is called on the main thread, with
     * onError for a transport failure, a non-200 status (HttpException) or an unreadable answer.
     */
    public static void asyncRequest(final String url, final Map<String, String> params, final IHttpResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final GaeaResponse response = post(url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, from encoding through JSON parsing, ends here, so a listener
                    // gets exactly one of onComplete or onError.
                    GaeaLog.e(TAG, url + " : " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static GaeaResponse post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator goes before every pair but the first: {a=1, b=2} becomes a=1&b=2.
            if (body.length() > 0) {
                body.append('&');
            }
            // 空值按空字符串发送
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Keys and values are URL-encoded as UTF-8, so spaces become + and an & inside a value
            // cannot split a field.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        GaeaLog.i(TAG, "POST " + url + " " + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Both limits are in milliseconds, so connecting and each read may each wait up to 15
            // seconds before timing out.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, fails with HttpException
            // before the body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpException(status, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String result = bytes.toString("UTF-8");
            GaeaLog.i(TAG, "answer " + url + " " + result);
            // code is required, since getInt throws when it is absent or not a number; message
            // defaults to "" and data to null.
            JSONObject json = GaeaGameUtil.parseJson(result);
            return new GaeaResponse(json.getInt("code"), json.optString("message"), json.optJSONObject("data"));
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
