package com.oblazo.android.commons.api;

import android.os.Handler;
import android.os.Looper;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.api.responses.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP client: sends a {@link BaseRequest} off the main thread and hands the reply's
 * status, message and JSON to a {@link BaseResponse} on the main thread.
 */
public final class ApiClient {

    /**
     * Applies to the connect and to each read separately.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ApiClient() {
    }

    /**
     * Sends a request.
     *
     * @param method   HTTP method.
     * @param baseUrl  Base URL of the API.
     * @param path     Path template, such as "/device/{deviceId}".
     * @param request  The request.
     * @param response Receives the reply.
     */
    public static void send(String method, String baseUrl, String path, BaseRequest request, BaseResponse response) {
        // The request is read here on the calling thread, so later changes to it don't reach this
        // send.
        final String url = baseUrl + request.getPath(path) + request.getParams();
        final String body = request.getBody();
        // A name/value pair: only its first two entries become a header.
        final String[] header = request.addHeaders();
        EXECUTOR.execute(() -> {
            // Stays 0 when no reply arrives, and JsonResponse reports 0 as a failure.
            int status = 0;
            String message;
            JSONObject data = new JSONObject();
            try {
                HttpURLConnection connection = open(url);
                connection.setRequestMethod(method);
                if (header != null) {
                    connection.setRequestProperty(header[0], header[1]);
                }
                // getBody must not return null. A body is written only when it is non-empty.
                if (!body.isEmpty()) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                message = connection.getResponseMessage();
                // Replies with status 400 or above come on the error stream; getInputStream would
                // throw for them.
                String text = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                // A blank reply keeps the HTTP message and an empty object. A "message" in the
                // JSON replaces the HTTP message.
                if (!text.trim().isEmpty()) {
                    data = new JSONObject(text);
                    message = data.optString("message", message);
                }
                connection.disconnect();
            } catch (IOException | JSONException e) {
                message = e.getLocalizedMessage();
            }
            final int statusCode = status;
            final String replyMessage = message;
            final JSONObject replyData = data;
            // The callback always runs on the main thread, once per send.
            new Handler(Looper.getMainLooper()).post(() -> response.processData(statusCode, replyMessage, replyData));
        });
    }

    /**
     * Fetches a text (GET) on the calling thread, which must not be the main thread.
     *
     * @param url The URL.
     * @return The text, or null when the request failed.
     */
    public static String getText(String url) {
        try {
            HttpURLConnection connection = open(url);
            // Any status outside 200–299 returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            String text = read(connection.getInputStream());
            connection.disconnect();
            return text;
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        // The error stream can be null, so null is read as an empty text.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
