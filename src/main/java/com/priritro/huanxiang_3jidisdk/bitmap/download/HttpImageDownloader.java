/*
 * Opens the URL with HttpURLConnection and copies the body into the caller's stream in 8 KB
 * chunks. It returns true only for status 200 with the whole body copied. Any other status, a
 * malformed URL or any IOException gives false. The output stream is left open for the caller.
 */
package com.priritro.huanxiang_3jidisdk.bitmap.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过HTTP下载图片
 */
public class HttpImageDownloader implements ImageDownloader {

    @Override
    public boolean download(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may take up to 15 seconds before failing with an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Other statuses, such as 404, return false with nothing written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                // The connection is released on every return path.
                connection.disconnect();
            }
        }
    }
}
