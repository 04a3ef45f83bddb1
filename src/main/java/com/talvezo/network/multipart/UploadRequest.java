/*
 * Collects headers and fields in maps and replays them onto a fresh MultipartConnection each time
 * execute runs. Headers are applied before startBody, and then each field is written by its
 * runtime type. Putting the same header or field name twice keeps only the last value. Field
 * values of other types are not sent. A clone made with Object.clone shares the same headers and
 * fields maps with the original, so changes to one show up in the other.
 */
package com.talvezo.network.multipart;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadRequest implements RequestBuilder, Cloneable {
    private final String url;
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, Object> fields = new HashMap<>();
    /**
     * Used unless setMethod is called before execute.
     */
    private MultipartConnection.HttpMethod method = MultipartConnection.HttpMethod.POST;

    public UploadRequest(String url) {
        this.url = url;
    }

    public MultipartConnection.Response execute() throws IOException {
        MultipartConnection connection = new MultipartConnection(url, this.method);

        // Every header must be applied before startBody, because the connection's request
        // properties cannot change once the output stream is open.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.addHeader(entry.getKey(), entry.getValue());
        }

        connection.startBody();

        // HashMap iteration order does not follow insertion order, so the parts may appear in the
        // body in any order.
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                connection.writeInt(entry.getKey(), (int) entry.getValue());
            } else if (entry.getValue() instanceof Float) {
                connection.writeFloat(entry.getKey(), (float) entry.getValue());
            } else if (entry.getValue() instanceof Double) {
                connection.writeDouble(entry.getKey(), (double) entry.getValue());
            } else if (entry.getValue() instanceof Bitmap) {
                connection.addBitmap(entry.getKey(), (Bitmap) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                connection.addField(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof File) {
                connection.addFile(entry.getKey(), (File) entry.getValue());
            }
        }

        return connection.execute();
    }

    public RequestBuilder setMethod(MultipartConnection.HttpMethod method) {
        this.method = method;
        return this;
    }

    @Override
    public RequestBuilder setBearerToken(String accessToken) {
        // Stored under the "Authorization" key, so a second call replaces the earlier token.
        return this.addHeader("Authorization", "Bearer " + accessToken);
    }

    public RequestBuilder putBitmap(String name, Bitmap bitmap) {
        fields.put(name, bitmap);

        return this;
    }

    @Override
    public RequestBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    @Override
    public RequestBuilder addField(String key, String value) {
        fields.put(key, value);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
