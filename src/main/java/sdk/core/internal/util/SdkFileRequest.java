package sdk.core.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * HTTP to the SDK's server. Its base URL is the one setting: the system property "qn.server".
 */
public class SdkFileRequest {

    private static final String DEFAULT_SERVER = "http://localhost:8070";

    private SdkFileRequest() {
    }

    public static String getServerUrl() {
        return System.getProperty("qn.server", DEFAULT_SERVER);
    }

    /**
     * The encoded config file of this app, as the server holds it.
     */
    public static String requestFileData(String appId) throws IOException {
        return request("/sdk/file?appId=" + URLEncoder.encode(appId, "UTF-8"), null);
    }

    /**
     * GETs the path, or POSTs the form body when there is one; the answer's body, or an
     * IOException for anything but HTTP 200.
     */
    public static String request(String path, String formBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (formBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered HTTP " + code + " for " + path);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
