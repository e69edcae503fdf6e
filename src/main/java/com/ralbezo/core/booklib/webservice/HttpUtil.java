package com.ralbezo.core.booklib.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
    /**
     * GETs the URL and returns the body as UTF-8 text; throws when the request fails. Characters
     * that a URL cannot carry as they are (spaces, non-ASCII, '#' and '%') are percent-encoded on the way.
     */
    public static String getJsonContent(String url) throws IOException {
        StringBuilder encoded = new StringBuilder();
        for (char c : url.toCharArray()) {
            encoded.append(c > ' ' && c < 127 && c != '#' && c != '%' ? String.valueOf(c) : URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
