/*
 * Copies the broadcast's settings map into an immutable object. Every value is read once in the
 * constructor and only getters follow, so later changes to the map do not reach it. All fields are
 * Strings or ints, so the whole object can be serialized.
 */
package com.talvezo.broadcast.session;

import com.facebook.react.bridge.ReadableMap;

import java.io.Serializable;

/**
 * The broadcast's settings as JavaScript passes them to Camera.startBroadcast, copied out of the
 * map under the names of their getters (bearer, streamHost, streamPort, ...).
 */
public class BroadcastInitSettings implements Serializable {
    /**
     * The token as it was at start. AppSession keeps its own copy, which setBearer can replace;
     * this one never changes.
     */
    private final String bearer;
    private final String streamHost;
    /**
     * streamPort and broadcastId are read with getInt, and every other key with getString.
     */
    private final int streamPort;
    private final String streamAppName;
    private final String userLogin;
    private final String webSocketHost;
    private final int broadcastId;
    private final String chatUsersHost;
    private final String chatItemHost;
    private final String chatMainHost;
    private final String broadcastStartPrivate;
    private final String broadcastStopPrivate;
    private final String photoUploadHost;
    /**
     * The accept and allow-request header names and values are kept exactly as given. This class
     * attaches them to no request itself.
     */
    private final String acceptHeaderValue;
    private final String allowRequestHeaderName;
    private final String allowRequestHeaderValue;
    private final String allowRequestHeaderNameApi;

    /**
     * Reads all seventeen keys in one pass, so the map must already hold its final values when it
     * is passed in.
     */
    public BroadcastInitSettings(ReadableMap map) {
        bearer = map.getString("bearer");
        streamHost = map.getString("streamHost");
        streamPort = map.getInt("streamPort");
        streamAppName = map.getString("streamAppName");
        userLogin = map.getString("userLogin");
        // webSocketHost and broadcastId together make the chat socket address. ChatUrlBuilder adds
        // a slash only when the host lacks one, so host "x" or "x/" with id 42 both give "x/42".
        webSocketHost = map.getString("webSocketHost");
        broadcastId = map.getInt("broadcastId");
        chatUsersHost = map.getString("chatUsersHost");
        chatItemHost = map.getString("chatItemHost");
        chatMainHost = map.getString("chatMainHost");
        broadcastStartPrivate = map.getString("broadcastStartPrivate");
        broadcastStopPrivate = map.getString("broadcastStopPrivate");
        // PhotoCapture posts broadcast photos to this address, but it sends AppSession's current
        // bearer rather than the one held here.
        photoUploadHost = map.getString("photoUploadHost");
        acceptHeaderValue = map.getString("acceptHeaderValue");
        allowRequestHeaderName = map.getString("allowRequestHeaderName");
        allowRequestHeaderValue = map.getString("allowRequestHeaderValue");
        allowRequestHeaderNameApi = map.getString("allowRequestHeaderNameApi");
    }

    public String getBearer() {
        return bearer;
    }

    public String getStreamHost() {
        return streamHost;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public String getStreamAppName() {
        return streamAppName;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getWebSocketHost() {
        return webSocketHost;
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public String getChatUsersHost() {
        return chatUsersHost;
    }

    public String getChatItemHost() {
        return chatItemHost;
    }

    public String getChatMainHost() {
        return chatMainHost;
    }

    public String getBroadcastStartPrivate() {
        return broadcastStartPrivate;
    }

    public String getBroadcastStopPrivate() {
        return broadcastStopPrivate;
    }

    public String getPhotoUploadHost() {
        return photoUploadHost;
    }

    public String getAcceptHeaderValue() {
        return acceptHeaderValue;
    }

    public String getAllowRequestHeaderName() {
        return allowRequestHeaderName;
    }

    public String getAllowRequestHeaderValue() {
        return allowRequestHeaderValue;
    }

    public String getAllowRequestHeaderNameApi() {
        return allowRequestHeaderNameApi;
    }
}
