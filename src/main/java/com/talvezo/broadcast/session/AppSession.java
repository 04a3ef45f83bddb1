/*
 * Holds one broadcast's shared objects (user and message adapters, settings, environment, chat
 * connection) plus a bearer token and description that can change later. Sessions are built only
 * through initialize, which also makes the new session the one getInstance returns when current is
 * true. getInstance returns null until such a call. PhotoCapture and the chat listeners reach the
 * session only through getInstance, so one must be initialized as current before they run.
 */
package com.talvezo.broadcast.session;

import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.talvezo.chat.ChatManager;
import com.talvezo.chat.ui.ChatMessageAdapter;

/**
 * The running broadcast's state, shared by the screen, its sheets and the chat: among it the bearer
 * token and the broadcast description.
 */
public class AppSession {
    /**
     * Set only by initialize with current true and never cleared here, so the last current session
     * stays reachable until another replaces it.
     */
    private static AppSession instance;

    private final BroadcastUsersAdapter usersAdapter;
    private final ChatMessageAdapter messageAdapter;
    private final BroadcastInitSettings broadcastSettings;
    private final EnvironmentSelector environment;
    private final ChatManager chatConnection;
    /**
     * Starts as the bearer passed in and may be replaced by setBearer. It is kept apart from the
     * bearer in the broadcast settings, which never changes.
     */
    private String bearer;
    /**
     * Null until setDescription is called, because the constructor does not set it.
     */
    private String description;

    private AppSession(BroadcastUsersAdapter usersAdapter, ChatMessageAdapter messageAdapter,
                       BroadcastInitSettings broadcastSettings, EnvironmentSelector environment,
                       ChatManager chatConnection, String bearer) {
        this.usersAdapter = usersAdapter;
        this.messageAdapter = messageAdapter;
        this.broadcastSettings = broadcastSettings;
        this.environment = environment;
        this.chatConnection = chatConnection;
        this.bearer = bearer;
    }

    /**
     * Replaces the current session when current is true; otherwise the new one is only returned.
     */
    public static AppSession initialize(BroadcastUsersAdapter usersAdapter, ChatMessageAdapter messageAdapter,
                                        BroadcastInitSettings broadcastSettings, EnvironmentSelector environment,
                                        ChatManager chatConnection, String bearer, boolean current) {
        AppSession session = new AppSession(usersAdapter, messageAdapter, broadcastSettings, environment,
                chatConnection, bearer);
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

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
