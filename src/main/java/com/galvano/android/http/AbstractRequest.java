/*
 * Turns a URL, an HTTP method and JSON parameters into an OkHttp Request whose body is the
 * parameters form-url-encoded. Callers set fields through the chained setters, and
 * JSONRequestRunner calls the package-private build when it sends the request.
 */
package com.galvano.android.http;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class AbstractRequest {

    /**
     * Describes a request: its URL, method and parameters. The parameters are sent as the body,
     * form-url-encoded.
     */
    public static class Builder {
        private final String url;
        /**
         * Stays POST unless method() is called.
         */
        private HttpMethod method = HttpMethod.POST;
        /**
         * An empty object gives an empty body, still sent with the form content type.
         */
        private JSONObject params = new JSONObject();

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder params(JSONObject params) {
            this.params = params;
            return this;
        }

        /**
         * Each parameter becomes key=value, both URL-encoded as UTF-8 and joined with '&'.
         */
        Request build() throws UnsupportedEncodingException {
            StringBuilder body = new StringBuilder();
            // Pairs follow the JSONObject's key order, so no field order can be relied on.
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse(HttpContentType.FORM_URL_ENCODED.getString()), body.toString());
            return new Request.Builder().url(url).method(method.name(), requestBody).build();
        }
    }
}
