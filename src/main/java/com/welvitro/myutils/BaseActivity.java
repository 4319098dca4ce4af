/*
 * Posts form parameters to a URL on a new thread and hands the response text to the registered
 * DealWithResult on the main thread. The netRequest overloads copy the caller's map into a
 * LinkedHashMap and call request. post builds a multipart body when any value is a File, and a
 * URL-encoded form otherwise. Network errors and non-200 statuses become a JSON string with code
 * "-1" and a message, so callers parse success and failure the same way. One DealWithResult is
 * held per instance, and the request code tells it which call a reply belongs to.
 */
package com.welvitro.myutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求核心：在子线程发出请求，在主线程把结果交给DealWithResult
 */
public class BaseActivity {
    /**
     * The separator between multipart parts; it must not appear in the content of any part.
     */
    private static final String BOUNDARY = "----FreshFormBoundary";
    /**
     * Bound to the main looper, so results reach the callback on the UI thread whichever thread
     * created this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DealWithResult dealWithResult;

    public void setDealWithResult(DealWithResult dealWithResult) {
        this.dealWithResult = dealWithResult;
    }

    /**
     * Copying the map lets callers clear and reuse theirs right after this returns, as the
     * activities do.
     */
    public void netRequest(Context context, Map<String, String> map, String url, int netRequestCode) {
        request(url, netRequestCode, new LinkedHashMap<String, Object>(map));
    }

    public void netRequest(Context context, String url, int netRequestCode) {
        request(url, netRequestCode, new LinkedHashMap<String, Object>());
    }

    public void netRequest(Context context, String url, int netRequestCode, Map<String, String> map) {
        request(url, netRequestCode, new LinkedHashMap<String, Object>(map));
    }

    /**
     * The only overload that accepts Object values, so File entries can reach multipart encoding.
     */
    public void netRequest(Context context, int netRequestCode, String url, Map<String, Object> map) {
        request(url, netRequestCode, new LinkedHashMap<>(map));
    }

    /** 参数在调用时已复制，请求在子线程执行 */
    private void request(final String url, final int netRequestCode, final Map<String, Object> params) {
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    // Blocks this worker thread until the whole response is read or a timeout
                    // fires.
                    result = post(url, params);
                } catch (IOException e) {
                    result = failure("网络连接失败");
                }
                final String body = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the reply arrives, so clearing the
                        // callback after sending drops the reply.
                        if (dealWithResult != null) {
                            dealWithResult.result(body, netRequestCode);
                        }
                    }
                });
            }
        }.start();
    }

    private String post(String url, Map<String, Object> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 20 s between reads.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        boolean multipart = false;
        // A single File value switches the whole body to multipart.
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        byte[] body = multipart ? multipartBody(params) : formBody(params);
        connection.setRequestProperty("Content-Type", multipart
                ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int status = connection.getResponseCode();
        // Statuses of 400 and above read the error stream, which may be null; that case yields an
        // empty string.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(readAll(in), "UTF-8");
        connection.disconnect();
        // Any status other than 200, e.g. 201 or 500, discards the body and reports a failure.
        if (status != 200) {
            return failure("服务器错误 " + status);
        }
        return text;
    }

    private byte[] formBody(Map<String, Object> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 and joined with &, e.g. {a=1, b=x y} gives
            // a=1&b=x+y; a null value becomes the text null.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString().getBytes("UTF-8");
    }

    private byte[] multipartBody(Map<String, Object> params) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each part opens with --BOUNDARY and a Content-Disposition header; file parts add a
            // filename and a generic binary content type.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"").getBytes("UTF-8"));
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // The whole file is read into memory before sending.
                InputStream in = new FileInputStream(file);
                out.write(readAll(in));
                in.close();
            } else {
                // In text parts a blank line separates the headers from the value.
                out.write(("\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter ends with two extra dashes to mark the end of the body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String failure(String message) {
        Map<String, Object> map = new HashMap<>();
        // Code "-1" keeps failures distinct from the server's "200" success code.
        map.put("code", "-1");
        map.put("message", message);
        return new JSONObject(map).toString();
    }

    /**
     * netRequestCode is the value passed to netRequest, so one callback can route several
     * requests.
     */
    public interface DealWithResult {
        void result(String result, int netRequestCode);
    }
}
