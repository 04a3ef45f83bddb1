package com.talvezo.chat.transport;

/**
 * The address of a broadcast's chat channel socket.
 */
public class ChatUrlBuilder {
    public static String buildUrl(String webSocketHost, int broadcastId) {
        // "host/chat" and "host/chat/" with 42 both give "host/chat/42".
        return webSocketHost.endsWith("/") ? webSocketHost + broadcastId : webSocketHost + "/" + broadcastId;
    }
}
