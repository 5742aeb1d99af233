/*
 * Wraps the backend's form POST endpoints. Each public request method fixes a path and a
 * success/failure code pair, then hands its named values to post. post encodes the pairs, sends
 * them from a shared cached thread pool and hands the outcome back through a main-looper Handler,
 * so listener callbacks run on the main thread. read drains whichever response stream applies.
 * Nothing but the pool is shared between requests, so calls may overlap and finish in any order.
 */
package com.synedex.ecarvideocall.call.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synedex.ecarvideocall.call.data.http.HttpConfig;
import com.synedex.ecarvideocall.call.handlecall.HttpListener;
import com.synedex.ecarvideocall.call.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend's requests. Each one POSTs its parameters off the main thread and answers on it:
 * HTTP 200 gives onSuccess(its success code, body), anything else onFailer(its failure code,
 * the status or "-1", the message).
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    /**
     * Cached pool: idle threads are reused and new ones are made on demand with no cap, so a burst
     * of requests runs concurrently rather than queueing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void userLogin(String imei, String iccid, HttpListener listener) {
        // Example: userLogin("123", null, l) sends imei=123&iccid= and answers with 3021 on HTTP
        // 200, or 3022 otherwise.
        post("/user/login", "3021", "3022", listener, "imei", imei, "iccid", iccid);
    }

    public static void userDirectLogin(Context context, String imei, String mobile, String carCode, String deviceType, String spCode, String businessCode, String productId, HttpListener listener) {
        post("/user/directLogin", "3041", "3042", listener, "imei", imei, "mobile", mobile, "carCode", carCode,
                "deviceType", deviceType, "spCode", spCode, "businessCode", businessCode, "productId", productId);
    }

    public static void addCar(String imei, String vin, String carCode, String engineNum, String deviceType, HttpListener listener) {
        post("/car/add", "3037", "3038", listener, "imei", imei, "vin", vin, "carCode", carCode, "engineNum", engineNum, "deviceType", deviceType);
    }

    public static void getRescueInfo(int terminalType, int answerState, String cid, boolean noSign, HttpListener listener) {
        // Non-string values go through String.valueOf, so terminalType 2 and noSign true are sent
        // as terminalType=2 and noSign=true.
        post("/rescue/info", "3051", "3052", listener, "terminalType", terminalType, "answerState", answerState, "cid", cid, "noSign", noSign);
    }

    public static void getWeiZhang(String imei, String carCode, String vin, String engineNum, String deviceType, HttpListener listener) {
        post("/car/weizhang", "3053", "3054", listener, "imei", imei, "carCode", carCode, "vin", vin, "engineNum", engineNum, "deviceType", deviceType);
    }

    public static void getPackageInfo(String cid, String iccid, boolean noSign, HttpListener listener) {
        post("/package/info", "3055", "3056", listener, "cid", cid, "iccid", iccid, "noSign", noSign);
    }

    /**
     * @param params names and values in turn; a null value is sent empty
     */
    public static void post(final String path, final String successCode, final String failCode, final HttpListener listener, final Object... params) {
        // Bound to the main looper whatever thread calls post, so replies land on the main thread
        // even when post is called from a worker.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no response code is read, for example on a connect failure or
                // timeout, and that -1 is what onFailer receives.
                int status = -1;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    // Params must come as name/value pairs, with names already form-safe, because
                    // only values are URL-encoded (UTF-8, a space becomes +).
                    for (int i = 0; i < params.length; i += 2) {
                        form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(HttpConfig.getBaseUrl() + path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = conn.getResponseCode();
                    // Any status but 200 reads the error stream instead, since getInputStream
                    // throws for error statuses.
                    body = read(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
                    // Example: a 500 with no error body reports the reason phrase from the status
                    // line instead.
                    if (body.isEmpty() && status != 200) {
                        body = conn.getResponseMessage();
                    }
                } catch (Exception e) {
                    body = e.toString();
                }
                LogUtil.i(TAG, path + " " + status + " " + body);
                // These are final copies so the anonymous Runnable can capture them, because
                // status and body are reassigned above.
                final int code = status;
                final String result = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success; any other 2xx goes to onFailer with
                        // its status.
                        if (code == HttpURLConnection.HTTP_OK) {
                            listener.onSuccess(successCode, result);
                        } else {
                            listener.onFailer(failCode, String.valueOf(code), result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns "" for a null stream, which getErrorStream gives when there is no error body.
     * Otherwise it reads to the end, closes the stream and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
