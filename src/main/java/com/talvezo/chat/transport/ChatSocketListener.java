package com.talvezo.chat.transport;

import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.talvezo.broadcast.session.AppSession;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat channel's socket: once open the chat sends its reports over it, and each message that
 * arrives goes to the chat on the UI thread.
 */
public class ChatSocketListener extends WebSocketListener {
    private final Handler uiThread = new Handler(Looper.getMainLooper());

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The chat only has a socket to send on from this point.
        AppSession.getInstance().getChatConnection().setSocket(webSocket);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // OkHttp calls this on its reader thread; posting to the main looper keeps chat updates on
        // the UI thread.
        uiThread.post(() -> AppSession.getInstance().getChatConnection().onSocketMessage(text));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // Failures are only logged; no reconnection is tried here.
        Crashlytics.logException(t);
    }
}
