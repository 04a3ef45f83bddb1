package com.talvezo.broadcast.session;

import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.talvezo.chat.ChatManager;
import com.talvezo.chat.ui.ChatMessageAdapter;

/**
 * The running broadcast's state, shared by the screen, its sheets and the chat. The stream URL
 * holds the bearer token and the chat URL the broadcast description.
 */
public class AppSession {
    private static AppSession instance;

    private final BroadcastUsersAdapter usersAdapter;
    private final ChatMessageAdapter messageAdapter;
    private final BroadcastInitSettings broadcastSettings;
    private final EnvironmentSelector environment;
    private final ChatManager chatConnection;
    private String streamUrl;
    private String chatUrl;

    private AppSession(BroadcastUsersAdapter usersAdapter, ChatMessageAdapter messageAdapter,
                       BroadcastInitSettings broadcastSettings, EnvironmentSelector environment,
                       ChatManager chatConnection, String streamUrl) {
        this.usersAdapter = usersAdapter;
        this.messageAdapter = messageAdapter;
        this.broadcastSettings = broadcastSettings;
        this.environment = environment;
        this.chatConnection = chatConnection;
        this.streamUrl = streamUrl;
    }

    /**
     * Replaces the current session when current is true; otherwise the new one is only returned.
     */
    public static AppSession initialize(BroadcastUsersAdapter usersAdapter, ChatMessageAdapter messageAdapter,
                                        BroadcastInitSettings broadcastSettings, EnvironmentSelector environment,
                                        ChatManager chatConnection, String streamUrl, boolean current) {
        AppSession session = new AppSession(usersAdapter, messageAdapter, broadcastSettings, environment,
                chatConnection, streamUrl);
        if (current) {
            instance = session;
        }
        return session;
    }

    public static AppSession getInstance() {
        return instance;
    }

    public EnvironmentSelector getEnvironment() {
        return environment;
    }

    public BroadcastInitSettings getBroadcastSettings() {
        return broadcastSettings;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public BroadcastUsersAdapter getApiClient() {
        return usersAdapter;
    }

    public BroadcastUsersAdapter getBroadcastUsersAdapter() {
        return usersAdapter;
    }

    public ChatMessageAdapter getMessageAdapter() {
        return messageAdapter;
    }

    public ChatManager getChatConnection() {
        return chatConnection;
    }

    public String getChatUrl() {
        return chatUrl;
    }

    public void setChatUrl(String chatUrl) {
        this.chatUrl = chatUrl;
    }
}
