/*
 * Each object carries out one blocking HTTP request, with URL, method, body and content type fixed
 * by its factory methods. The four-argument POST also adds a basic Authorization header.
 * requestSyncCall opens the connection, writes the body if there is one, and reads the whole reply
 * as UTF-8 text. Any IOException is logged and turned into an empty string, and a missing error
 * stream also gives an empty string, so a failure and an empty body look the same to callers.
 */
package com.welrenex.molpaysdk.net;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One blocking HTTP request to the gateway; requestSyncCall returns the reply body ("" when the
 * request fails), so it must run off the main thread.
 */
public class ApiConnection {

    private static final String TAG = "ApiConnection";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so a stalled call gives up
     * after about 30 s in either phase.
     */
    private static final int TIMEOUT = 30000;

    private final URL url;
    private final String method;
    private final String body;
    private final String contentType;
    private String authorization;

    /**
     * new URL throws MalformedURLException here, so a bad address fails when the object is built,
     * before any request is made.
     */
    private ApiConnection(String url, String method, String body, String contentType) throws MalformedURLException {
        this.url = new URL(url);
        this.method = method;
        this.body = body;
        this.contentType = contentType;
    }

    /** form POST with the merchant's API user name and password (HTTP basic) */
    public static ApiConnection createPOST(String url, String body, String username, String password) throws MalformedURLException {
        ApiConnection connection = new ApiConnection(url, "POST", body, "application/x-www-form-urlencoded; charset=utf-8");
        // NO_WRAP keeps the Base64 text on a single line, because a line break inside a header
        // value would corrupt the request.
        connection.authorization = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        return connection;
    }

    public static ApiConnection createPOST(String url, String body, String contentType) throws MalformedURLException {
        return new ApiConnection(url, "POST", body, contentType);
    }

    public static ApiConnection createGET(String url, String contentType) throws MalformedURLException {
        return new ApiConnection(url, "GET", null, contentType);
    }

    public String requestSyncCall() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", contentType);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // Only the POST factories supply a body; createGET passes null, so no output stream is
            // opened for a GET.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // error replies carry the gateway's JSON too
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can return null when the server sent no body, so this returns an
            // empty string instead of failing on the read.
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + ": " + e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
