/* The app server's chat, standing in for the real server: posting a message, and the broadcast's chat channel,
   a WebSocket. A posted message reaches the channel's other sockets when its poster reports it over its own
   socket. The bearer token names the user. */
package com.talvezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class ChatApi {
  public static final String ITEM = "/chat/item";
  public static final String SOCKET = "/chat/socket/";

  /** Every frame the sockets sent, in order. */
  public final List<String> frames = new CopyOnWriteArrayList<>();
  private final Map<String, List<WebSocket>> channels = new ConcurrentHashMap<>();
  private final Map<String, Queue<JsonObject>> posted = new ConcurrentHashMap<>();

  public ChatApi register(AppServer server) {
    server.route("POST", ITEM, this::post);
    server.route("GET", SOCKET, this::socket);
    return this;
  }

  private MockResponse post(RecordedRequest request) {
    JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    String text = body.get("message").getAsString();
    if (text.trim().isEmpty()) {
      return new MockResponse().setResponseCode(422).setBody("{\"error\":\"empty message\"}");
    }
    String login = request.getHeader("Authorization").replace("Bearer ", "");
    JsonArray message = new JsonArray();
    message.add(text);
    JsonObject data = new JsonObject();
    data.addProperty("user_id", login.hashCode() & 0xffff);
    data.addProperty("avatar", "");
    data.addProperty("login", login);
    data.addProperty("current", false);
    data.add("message", message);
    data.addProperty("date", System.currentTimeMillis() / 1000);
    posted.computeIfAbsent(body.get("broadcast_id").getAsString(), c -> new ConcurrentLinkedQueue<>()).add(data);
    JsonObject own = data.deepCopy();
    own.addProperty("current", true);
    return BroadcastApi.answer(own);
  }

  private MockResponse socket(RecordedRequest request) {
    String channel = request.getPath().substring(SOCKET.length());
    List<WebSocket> sockets = channels.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>());
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, okhttp3.Response response) {
        sockets.add(webSocket);
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        frames.add(text);
        JsonObject report = new JsonParser().parse(text).getAsJsonObject();
        JsonObject data = posted.computeIfAbsent(channel, c -> new ConcurrentLinkedQueue<>()).poll();
        if (data == null) {
          return;
        }
        JsonObject content = new JsonObject();
        content.addProperty("success", "1");
        content.add("data", data);
        JsonObject frame = new JsonObject();
        frame.add("id", report.get("id"));
        frame.add("tag", report.get("tag"));
        frame.addProperty("text", content.toString());
        for (WebSocket other : sockets) {
          if (other != webSocket) {
            other.send(frame.toString());
          }
        }
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        sockets.remove(webSocket);
        webSocket.close(code, null);
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
        sockets.remove(webSocket);
      }
    });
  }
}
