/*
 * Replacement of Volley's StringRequest (it shadows the jar's class): the app builds every request
 * with a trailing boolean, the request's shouldCache, which Volley's constructors lack.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener, boolean shouldCache) {
        this(method, url, listener, errorListener);
        setShouldCache(shouldCache);
    }

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                         boolean shouldCache) {
        this(Method.GET, url, listener, errorListener, shouldCache);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
