/*
 * An HTTP helper whose state is held entirely in static fields shared by every call. A caller
 * optionally sets timeouts and raw headers, calls sendRequest, and then reads the body, the header
 * text and the error text that the call left behind. sendRequest builds a new OkHttp client per
 * call from the current timeouts. Only the POST method ordinal produces a request: the
 * form-encoded body is moved into the URL's query string. Request headers set by setHeader are
 * consumed by one sendRequest and cleared afterwards, whatever the outcome.
 */
package com.galdaria.jni;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestQueue {

    /**
     * These values are in seconds and are applied with TimeUnit.SECONDS when each client is built.
     */
    private static final int kDefaultConnectTimeout = 8;
    private static final int kDefaultReadTimeout = 16;
    private static final int kDefaultWriteTimeout = 16;

    private static String _catHttpRequestHeaders = new String();
    private static Map<String, String> _httpRequestHeaders = new HashMap<String, String>();
    private static String _httpResponseBody = new String();
    private static String _catHttpResponseHeaders = new String();
    private static String _lastErrorString = new String();
    /**
     * Filled by put and never cleared, so names from earlier responses stay until a later response
     * overwrites them.
     */
    private static Map<String, String> _httpResponseHeaders = new HashMap<String, String>();
    private static HttpRequestQueue _instance = null;

    private static class TimeoutSettings {
        public int connect = kDefaultConnectTimeout;
        public int read = kDefaultReadTimeout;
        public int write = kDefaultWriteTimeout;
    }

    /**
     * Callers pass the ordinal, so kGet is 0, kPost is 1 and kPut is 2.
     */
    private enum httpMethod {
        kGet,
        kPost,
        kPut
    }

    private static TimeoutSettings _timeout = new TimeoutSettings();

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls create only one.
     */
    public static synchronized HttpRequestQueue getInstance() {
        if (_instance == null) {
            _instance = new HttpRequestQueue();
        }

        return _instance;
    }

    /**
     * New values take effect on the next sendRequest, since a client is built per request.
     */
    public static void setTimeouts(int connect, int read, int write) {
        _timeout.connect = connect;
        _timeout.read = read;
        _timeout.write = write;
    }

    /**
     * Splits on LF or CRLF, then each line at its first colon: "Content-Type: text/plain" becomes
     * key "Content-Type" and value "text/plain". Lines without a colon are skipped, and a repeated
     * name replaces the earlier value.
     */
    public static void setHeader(String rawHeader) {
        _catHttpRequestHeaders = rawHeader;
        for (String line : rawHeader.split("\r?\n")) {
            String[] field = line.split(":", 2);
            if (field.length == 2) {
                _httpRequestHeaders.put(field[0].trim(), field[1].trim());
            }
        }
    }

    public static String getResponseBody() {
        return _httpResponseBody;
    }

    public static String getResponseHeaders() {
        return _catHttpResponseHeaders;
    }

    public static String getLastErrorString() {
        return _lastErrorString;
    }

    //@return
    // * 0 = Success (also when no queue instance is available)
    // * -4 = Request wasn't of a supported method type
    // * -5 = Request failed or returned a non-success status
    // backend actually gives us this data as byte buffers, so we have to convert those to strings
    public static int sendRequest(int method, String requestString, byte[] requestBody) {
        // -5 stays the result for a non-success status and for an IOException.
        int ret = -5;
        HttpRequestQueue queue = getInstance();
        if (queue != null) {
            // A fresh client per call is what lets setTimeouts apply to the very next request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(_timeout.connect, TimeUnit.SECONDS)
                    .writeTimeout(_timeout.write, TimeUnit.SECONDS)
                    .readTimeout(_timeout.read, TimeUnit.SECONDS)
                    .build();

            Request request = null;
            Map<String, String> queryParams = null;
            // The method ordinal is compared with kPost (1); 0, 2 or any other value leaves
            // request null and returns -4.
            if (method == httpMethod.kPost.ordinal()) {
                String bodyString = "";
                // requestBody must not be null; an empty array yields an empty string and no query
                // parameters.
                if (requestBody.length > 0) {
                    bodyString = new String(requestBody, Charset.forName("UTF-8"));
                }
                // For a body of "a=1&b=2", this produces a=1 and b=2. They are added as
                // already-encoded query parameters, in HashMap order rather than body order.
                queryParams = queryStringToMap(bodyString, "&", "=");

                // requestString must be an absolute http or https URL, since HttpUrl.parse returns
                // null for anything else.
                HttpUrl.Builder httpBuilder = HttpUrl.parse(requestString).newBuilder();
                if (queryParams != null) {
                    for (Map.Entry<String, String> param : queryParams.entrySet()) {
                        httpBuilder.addEncodedQueryParameter(param.getKey(), param.getValue());
                    }
                }

                request = new Request.Builder()
                        .url(httpBuilder.build())
                        .headers(Headers.of(_httpRequestHeaders))
                        .build();
            }

            if (request == null) {
                // bad method
                _lastErrorString = "Unsupported http method.";
                return -4;
            }

            Response response;
            try {
                response = client.newCall(request).execute();
                // string() reads the whole body into memory and closes it.
                _httpResponseBody = response.body().string();
                _catHttpResponseHeaders = response.headers().toString();
                int headerCount = response.headers().size();
                for (int i = 0; i < headerCount; i++) {
                    _httpResponseHeaders.put(response.headers().name(i), response.headers().value(i));
                }

                // isSuccessful holds for status codes 200 to 299.
                if (response.isSuccessful()) {
                    _lastErrorString = "";
                    ret = 0;
                } else {
                    _lastErrorString = "Library failed with HTTP status: " + response.message();
                }
            } catch (IOException ex) {
                _lastErrorString = "Exception: " + ex.getMessage();
            } finally {
                // Runs on success and after an IOException alike, so request headers never carry
                // over to the next call.
                _httpRequestHeaders.clear();
                _catHttpRequestHeaders = "";
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    private HttpRequestQueue() {
    }

    /**
     * Both separators are used as regular expressions; "&" and "=" match literally. Items without
     * the assignment separator are dropped, and a repeated key keeps its last value.
     */
    private static HashMap<String, String> queryStringToMap(String query, String itemSeparator, String assignmentSeparator) {
        HashMap<String, String> result = new HashMap<String, String>();
        String[] vars = query.split(itemSeparator);
        for (String var : vars) {
            String[] fields = var.split(assignmentSeparator, 2);
            if (fields.length == 2) {
                result.put(fields[0], fields[1]);
            }
        }
        return result;
    }

}
