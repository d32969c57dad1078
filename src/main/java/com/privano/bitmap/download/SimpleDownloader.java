/*
 * Fetches a URL with HttpURLConnection and copies the body into a stream; the byte-array variant
 * wraps that copy and turns any failure into null.
 */
package com.privano.bitmap.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads image data over HTTP(S) with HttpURLConnection.
 */
public class SimpleDownloader implements Downloader {
    private static final int TIMEOUT_MS = 15000;

    @Override
    public byte[] downloadImageFromUrl(String urlString) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A failed copy yields null, so bytes already written to the buffer before an error are
        // dropped.
        return downloadToLocalStreamByUrl(urlString, out) ? out.toByteArray() : null;
    }

    @Override
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream os) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Only 2xx codes pass: 200 gives 200/100 = 2, while 304 or 404 return false before
            // anything is written to os.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = conn.getInputStream();
            try {
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Disconnect runs on success, on a bad status and on IOException alike; after a read
            // error os may already hold part of the body.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
