/*
 * Issues a blocking GET with 15-second connect and read timeouts and treats any status of 400 or
 * more as an IOException. Otherwise it reads the whole body into memory and decodes it as UTF-8.
 * The finally block disconnects on success and on every thrown error.
 */
package com.tortetra.admobi.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the ad server.
 */
public class ServerUtilities {

    /** Sends a GET request and returns the response body; an HTTP error status throws. */
    public static String executeGet(String targetUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(targetUrl).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request and waits for the status line, so a 404 throws
            // here before any body is read.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + targetUrl);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
