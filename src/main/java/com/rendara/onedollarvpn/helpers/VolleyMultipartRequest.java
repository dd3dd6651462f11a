/*
 * Builds a multipart/form-data body for Volley from the parts a subclass returns from getByteData,
 * and hands the raw NetworkResponse to the listener unparsed. getBodyContentType and getBody must
 * name the same boundary, so both read the single boundary field. getBody writes each part between
 * boundary lines and always ends with the closing delimiter. parseNetworkResponse keeps the cache
 * entry that Volley derives from the response headers.
 */
package com.rendara.onedollarvpn.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: each entry of getByteData() is sent as one file part under its
 * key. The raw NetworkResponse goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * The boundary is fixed once per request at construction, so the Content-Type header and the
     * body written later always agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Subclasses override this to supply the parts. The default null produces a body that holds
     * only the closing delimiter.
     */
    protected Map<String, DataPart> getByteData() {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Map<String, DataPart> parts = getByteData();
        if (parts != null) {
            for (Map.Entry<String, DataPart> part : parts.entrySet()) {
                // For example, key "avatar" with file "a.png" gives: the boundary line, then
                // Content-Disposition: form-data; name="avatar"; filename="a.png", then the
                // octet-stream type and a blank line, then the raw bytes and a CRLF.
                String header = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + part.getValue().fileName + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n";
                body.writeBytes(header.getBytes(StandardCharsets.UTF_8));
                body.writeBytes(part.getValue().content);
                body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        // The closing delimiter adds two dashes after the boundary. It is written even when there
        // are no parts.
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is passed on unchanged as a success, with the cache entry parsed from its
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        final String fileName;
        final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
