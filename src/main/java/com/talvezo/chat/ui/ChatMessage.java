/*
 * Holds one chat message as an immutable record. The constructor sets all six fields and only
 * getters follow; ChatMessageAdapter reads them to draw a row.
 */
package com.talvezo.chat.ui;

import java.util.Date;

/**
 * One chat message; current is true for the user's own messages.
 */
public class ChatMessage {
    private final int userId;
    private final String avatar;
    private final String login;
    /**
     * True for the user's own message. ChatMessageAdapter then draws the login in bold.
     */
    private final boolean current;
    private final String text;
    private final Date createdAt;

    public ChatMessage(int userId, String avatar, String login, boolean current, String text, Date createdAt) {
        this.userId = userId;
        this.avatar = avatar;
        this.login = login;
        this.current = current;
        this.text = text;
        this.createdAt = createdAt;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLogin() {
        return login;
    }

    public boolean isCurrent() {
        return current;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
