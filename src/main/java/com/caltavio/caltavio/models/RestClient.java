/*
 * Gathers parameters and headers with AddParam and AddHeader, then Execute sends one request over
 * HttpURLConnection and stores the whole response body as UTF-8 text for getResponse. The same
 * encoded parameter string goes after a "?" for GET or into the body for POST. Each call to
 * Execute rebuilds the request from the lists, which are never cleared, so a second call resends
 * everything added so far.
 */
package com.caltavio.caltavio.models;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls a REST service: the params go form-encoded in the body of a POST, or in the query string
 * of a GET, with the headers given. The response body is kept as text.
 */
public class RestClient {

    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    /**
     * This stays null until an Execute call reads a body. A failed call leaves the previous value
     * in place.
     */
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void AddHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public String getResponse() {
        return response;
    }

    /**
     * Every name and value is form-encoded as UTF-8 and joined with "&". For example, ("a","1")
     * and ("b","x y") become "a=1&b=x+y". A GET with no params uses the url unchanged, and a POST
     * with no params sends an empty body.
     */
    public void Execute(RequestMethod method) throws Exception {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
        }
        String target = method == RequestMethod.GET && query.length() > 0 ? url + "?" + query : url;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method.name());
        // Headers must be set before the output or input stream is opened, because
        // HttpURLConnection rejects request properties once it is connected.
        for (String[] header : headers) {
            connection.setRequestProperty(header[0], header[1]);
        }
        if (method == RequestMethod.POST) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes("UTF-8"));
            }
        }
        // getInputStream throws for error statuses such as 404 or 500, so the exception reaches
        // the caller and response is not updated.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            response = body.toString("UTF-8");
        } finally {
            // The connection is disconnected whether or not reading succeeded.
            connection.disconnect();
        }
    }
}
