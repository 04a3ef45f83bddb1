/* Stand-in for the app's file downloads: GET /files/<name> serves a file added with add(name, size)
   (that many bytes, sent in chunks), and 404 for a name that was not added. */
package com.talvezo.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class FilesApi {
  private final Map<String, Integer> sizes = new ConcurrentHashMap<>();

  public static FilesApi register(AppServer server) {
    FilesApi api = new FilesApi();
    server.route("GET", "/files/", request -> {
      Integer size = api.sizes.get(request.getRequestUrl().encodedPath().substring("/files/".length()));
      if (size == null) {
        return new MockResponse().setResponseCode(404);
      }
      Buffer body = new Buffer();
      for (int i = 0; i < size; i++) {
        body.writeByte(i);
      }
      return new MockResponse().setBody(body).throttleBody(8192, 5, TimeUnit.MILLISECONDS);
    });
    return api;
  }

  /** Makes /files/<name> serve a file of the given size. */
  public void add(String name, int size) {
    sizes.put(name, size);
  }
}
