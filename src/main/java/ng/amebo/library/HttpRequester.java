package ng.amebo.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared HTTP client. The headers set here go with every request; get and post return the
 * body text, also for a non-2xx status (empty when that answer has no body).
 */
public class HttpRequester {
    private static HttpRequester instance = null;
    private Map<String, String> headers = new HashMap<String, String>();

    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = new HashMap<String, String>(headers);
    }

    public String get(String url) throws IOException {
        return request(url, "GET", null);
    }

    public String post(String url, String formBody) throws IOException {
        return request(url, "POST", formBody);
    }

    private String request(String url, String method, String body) throws IOException {
        // As the platform's client does: what may not stand in a URL (a space, say) is
        // percent-encoded as UTF-8; what is already encoded, and '&' and '=', stay as they are.
        StringBuilder safe = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            safe.append(b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(safe.toString()).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
