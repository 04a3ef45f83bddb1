/* The app server's broadcast calls, standing in for the real server: the viewers list, private broadcasts,
   the description, deleting a broadcast and its photo upload. */
package com.talvezo.server;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class BroadcastApi {
  public static final String MAIN = "/broadcast";
  public static final String USERS = "/broadcast/users";
  public static final String START_PRIVATE = "/broadcast/private/";
  public static final String STOP_PRIVATE = "/broadcast/private";
  public static final String PHOTO = "/broadcast/photo";

  /** The viewers of the broadcast ({id, avatar, login}); two are watching at first. */
  public final List<JsonObject> viewers = new CopyOnWriteArrayList<>();
  /** Every broadcast call received, in order. */
  public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
  private volatile boolean privateMode;

  public BroadcastApi() {
    viewers.add(viewer(7, "anna"));
    viewers.add(viewer(8, "bruno"));
  }

  public static JsonObject viewer(int id, String login) {
    JsonObject user = new JsonObject();
    user.addProperty("id", id);
    user.addProperty("avatar", "");
    user.addProperty("login", login);
    return user;
  }

  /** The settings JavaScript passes to Camera.startBroadcast for broadcast 12 on this server. */
  public static WritableMap settings(AppServer server) {
    WritableMap map = Arguments.createMap();
    map.putString("bearer", "token-1");
    map.putString("streamHost", "localhost");
    map.putInt("streamPort", 1935);
    map.putString("streamAppName", "live");
    map.putString("userLogin", "me");
    map.putString("webSocketHost", server.url(ChatApi.SOCKET).replaceFirst("^http", "ws"));
    map.putInt("broadcastId", 12);
    map.putString("chatUsersHost", server.url(USERS));
    map.putString("chatItemHost", server.url(ChatApi.ITEM));
    map.putString("chatMainHost", server.url(MAIN));
    map.putString("broadcastStartPrivate", server.url(START_PRIVATE));
    map.putString("broadcastStopPrivate", server.url(STOP_PRIVATE));
    map.putString("photoUploadHost", server.url(PHOTO));
    map.putString("acceptHeaderValue", "application/api.1.0+json");
    map.putString("allowRequestHeaderName", "Header-Key");
    map.putString("allowRequestHeaderValue", "app");
    map.putString("allowRequestHeaderNameApi", "Header-Key-Api");
    return map;
  }

  public BroadcastApi register(AppServer server) {
    server.route("GET", USERS, this::users);
    server.route("POST", START_PRIVATE, request -> setPrivate(request, true));
    server.route("DELETE", STOP_PRIVATE, request -> setPrivate(request, false));
    server.route("PUT", MAIN, this::done);
    server.route("DELETE", MAIN, this::done);
    server.route("POST", PHOTO, this::done);
    return this;
  }

  private MockResponse users(RecordedRequest request) {
    received.add(request);
    JsonArray users = new JsonArray();
    for (JsonObject user : viewers) {
      users.add(user);
    }
    JsonObject response = new JsonObject();
    response.addProperty("amount", viewers.size());
    response.addProperty("private", privateMode);
    response.add("users", users);
    return answer(response);
  }

  private MockResponse setPrivate(RecordedRequest request, boolean on) {
    privateMode = on;
    return done(request);
  }

  private MockResponse done(RecordedRequest request) {
    received.add(request);
    return answer(new JsonObject());
  }

  static MockResponse answer(JsonObject response) {
    JsonObject body = new JsonObject();
    body.add("response", response);
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
  }
}
