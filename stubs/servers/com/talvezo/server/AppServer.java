/* Stand-in for the app's server, which can't be reached here: a MockWebServer on localhost that answers
   the calls the app makes. Each part of the API registers its routes (see the *Api classes beside it). */
package com.talvezo.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AppServer extends Dispatcher {

  /** Answers one request. */
  public interface Route {
    MockResponse answer(RecordedRequest request) throws Exception;
  }

  private final MockWebServer server = new MockWebServer();
  private final Map<String, Route> routes = new LinkedHashMap<>();

  public AppServer() {
    server.setDispatcher(this);
  }

  /** Starts on the given port; 0 takes a free one. */
  public AppServer start(int port) throws IOException {
    server.start(port);
    return this;
  }

  public void stop() throws IOException {
    server.shutdown();
  }

  public String url(String path) {
    return server.url(path).toString();
  }

  /** Routes requests of the method whose path (without the query) starts with the prefix; the longest prefix wins. */
  public void route(String method, String pathPrefix, Route route) {
    routes.put(method + " " + pathPrefix, route);
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
    String path = request.getRequestUrl().encodedPath();
    String best = null;
    for (String key : routes.keySet()) {
      String method = key.substring(0, key.indexOf(' '));
      String prefix = key.substring(key.indexOf(' ') + 1);
      if (method.equals(request.getMethod()) && path.startsWith(prefix)
          && (best == null || key.length() > best.length())) {
        best = key;
      }
    }
    if (best == null) {
      return new MockResponse().setResponseCode(404).setBody("{\"error\":\"not found\"}");
    }
    try {
      return routes.get(best).answer(request);
    } catch (Exception e) {
      return new MockResponse().setResponseCode(500).setBody("{\"error\":\"" + e + "\"}");
    }
  }
}
