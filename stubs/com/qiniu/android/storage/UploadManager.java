/*
 * Stand-in for the Qiniu upload SDK (its server cannot be had here, and the SDK only talks to it):
 * posts the file to the backend stand-in with its key and token, reports progress, honours
 * cancellation, and answers on the main thread with the key the server stored.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {

    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    response = upload(new File(filePath), key, token, options);
                    info = response == null ? new ResponseInfo(ResponseInfo.CANCELLED, "cancelled")
                            : new ResponseInfo(200, null);
                } catch (UploadException e) {
                    info = new ResponseInfo(e.statusCode, e.getMessage());
                } catch (Exception e) {
                    info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e));
                }
                final ResponseInfo result = info;
                final JSONObject body = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, result, body);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    /** The server's JSON answer, or null when the upload was cancelled. */
    private JSONObject upload(File file, String key, String token, UploadOptions options) throws Exception {
        // The whole file goes as one POST body to the backend address from Configuration, with the
        // key and token in the query string. The Qiniu SDK instead sends a multipart form to
        // Qiniu's upload hosts and uploads large files block by block.
        URL url = new URL(config.uploadUrl + "?key=" + URLEncoder.encode(key, "UTF-8")
                + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(config.connectTimeout * 1000);
        connection.setReadTimeout(config.responseTimeout * 1000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", options == null ? "application/octet-stream" : options.mimeType);
        long total = file.length();
        connection.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[config.chunkSize];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    connection.disconnect();
                    return null;
                }
                out.write(buffer, 0, n);
                sent += n;
                if (options != null && options.progressHandler != null) {
                    options.progressHandler.progress(key, total == 0 ? 1.0 : (double) sent / total);
                }
            }
        }
        int status = connection.getResponseCode();
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (body != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = body.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            body.close();
        }
        if (status != 200) {
            throw new UploadException(status, text.toString("UTF-8"));
        }
        return new JSONObject(text.toString("UTF-8"));
    }

    private static class UploadException extends Exception {
        final int statusCode;

        UploadException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }
}
