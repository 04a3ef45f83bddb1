/*
 * Holds one user row's data: numeric id, login shown as the row label, avatar string passed to Ion
 * for loading, and a private-broadcast flag. The first four fields are final and set once by the
 * constructor.
 */
package com.talvezo.broadcast.ui.users;

public class ViewUserItem {
    private final int userId;
    private final String login;
    private final String avatar;
    private final boolean privateBroadcast;
    private boolean online;

    public ViewUserItem(int userId, String login, String avatar, boolean privateBroadcast) {
        this.userId = userId;
        this.login = login;
        this.avatar = avatar;
        this.privateBroadcast = privateBroadcast;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserId() {
        return userId;
    }

    public String getLogin() {
        return login;
    }

    @Override
    public String toString() {
        // Lists all five fields, with the login and avatar wrapped in single quotes.
        return "ViewUserItem{" +
                "userId=" + userId +
                ", login='" + login + '\'' +
                ", avatar='" + avatar + '\'' +
                ", online=" + online +
                ", privateBroadcast=" + privateBroadcast +
                '}';
    }
}
