/*
 * Builds and sends a multipart/form-data HTTP request over HttpURLConnection, writing each part
 * directly into the connection's output stream. The constructor opens the connection, makes a
 * random boundary and sets the method and content-type headers. Extra headers must be added before
 * startBody, which opens the output stream. Part writers run after startBody; they dereference the
 * output field, which is null until then. execute writes the closing delimiter and reads the
 * status into a Response.
 */
package com.talvezo.network.multipart;

import android.graphics.Bitmap;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class MultipartConnection implements RequestBuilder {
    private final HttpURLConnection connection;
    /**
     * Every delimiter line is these two dashes plus the boundary; the closing one adds two more
     * dashes at the end.
     */
    private final String dashes = "--";
    private final String lineEnd = "\r\n";
    private String boundary;
    private DataOutputStream output;

    public enum HttpMethod {POST, PUT}

    public MultipartConnection(String url, HttpMethod method) throws IOException {
        URL mURL = new URL(url);

        connection = (HttpURLConnection) mURL.openConnection();
        createBoundary();

        configure(method);
    }

    private void configure(HttpMethod method) throws ProtocolException {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        connection.setRequestMethod(String.valueOf(method));
        connection.setRequestProperty("Connection", "Keep-Alive");
        // The boundary in this header must match the delimiters written into the body, which is
        // why createBoundary runs before configure.
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
    }

    /**
     * Each simple part is a delimiter line, a Content-Disposition line, a blank line and then the
     * value as text, e.g. writeInt("age", 30) sends "30" and writeFloat with 1.5f sends "1.5".
     */
    private void writeField(String key, Object value) throws IOException {
        output.writeBytes(dashes + boundary + lineEnd);
        output.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
        output.writeBytes(lineEnd + value + lineEnd);
    }

    private void createBoundary() {
        // The UUID loses its hyphens, leaving 32 hex digits. The boundary itself also begins and
        // ends with "--", so a delimiter line is "----WebKitFormBoundary", the hex digits and
        // "--".
        boundary = "--WebKitFormBoundary" + UUID.randomUUID().toString().replaceAll("-", "") + "--";
    }

    public Response execute() throws IOException {
        // The closing delimiter, boundary followed by "--", marks the end of the multipart body.
        output.writeBytes(dashes + boundary + dashes + lineEnd);

        // getResponseCode completes the request and blocks until the server's status line arrives.
        int statusCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();

        Response response = new Response(statusCode, responseMessage);

        output.flush();
        output.close();

        return response;
    }

    @Override
    public RequestBuilder setBearerToken(String token) {
        // Goes through addHeader, so it has the same rule and must be called before startBody.
        return this.addHeader("Authorization", "Bearer " + token);
    }

    public RequestBuilder writeDouble(String name, double value) throws IOException {
        writeField(name, value);
        return this;
    }

    public RequestBuilder writeFloat(String name, float value) throws IOException {
        writeField(name, value);
        return this;
    }

    public RequestBuilder writeInt(String name, int value) throws IOException {
        writeField(name, value);
        return this;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under Pictures/datezone/tmp with a random name, then
     * sends it as a file part and deletes the file.
     */
    public RequestBuilder addBitmap(String key, Bitmap value) throws IOException {
        // Temporary files go under the shared public Pictures directory; the directory is created
        // on first use, and failure to create it aborts the upload with an IOException.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/datezone/tmp");

        if (!dir.isDirectory()) {
            boolean mkdirs = dir.mkdirs();

            if (!mkdirs) {
                Crashlytics.log("Can`t create dir");
                throw new IOException("Can`t create dir");
            }
        }

        // A random file name keeps concurrent bitmap uploads from writing to the same file.
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");

        try {
            try (OutputStream outStream = new FileOutputStream(file)) {
                value.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }

            return addFile(key, file);
        } finally {
            // Runs whether addFile succeeded or threw, so the temporary JPEG is always removed
            // once its bytes have been copied or the copy failed.
            file.delete();
        }
    }

    public RequestBuilder addFile(String key, File value) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(value);

        output.writeBytes(dashes + boundary + lineEnd);
        output.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + value.getName() +
                "\"" + lineEnd);

        // The part's type is guessed from the file name's extension, e.g. "photo.jpg" gives
        // image/jpeg.
        String contentType = URLConnection.guessContentTypeFromName(value.getName());

        output.writeBytes("Content-Type: " + contentType + lineEnd);
        output.writeBytes(lineEnd);

        // Copies in chunks sized by available(), capped at 1 MiB. For a 2.5 MiB file the chunks
        // are 1 MiB, 1 MiB and 0.5 MiB, then a read of length 0 returns 0 and ends the loop. An
        // empty file still sends the part headers and blank line, with no data.
        int maxBufferSize = 1024 * 1024;
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        while (bytesRead > 0) {
            output.write(buffer, 0, bytesRead);

            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }

        // The CRLF after the file data separates it from the next delimiter line.
        output.writeBytes(lineEnd);
        fileInputStream.close();

        return this;
    }

    @Override
    public RequestBuilder addHeader(String key, String value) {
        // setRequestProperty replaces any earlier value for the same key.
        connection.setRequestProperty(key, value);
        return this;
    }

    public RequestBuilder startBody() throws IOException {
        // Getting the output stream connects, so request headers are fixed from this point on.
        output = new DataOutputStream(connection.getOutputStream());
        return this;
    }

    @Override
    public RequestBuilder addField(String key, String value) throws IOException {
        writeField(key, value);
        return this;
    }

    public class Response {
        private final int statusCode;
        private final String message;

        Response(int statusCode, String message) {
            this.statusCode = statusCode;
            this.message = message;
        }
    }
}
