/*
 * Talks to the chat and broadcast backend over HTTP with Ion and turns the replies into rows in
 * the message and viewer adapters held by AppSession. Every request carries the bearer token, the
 * Accept value, the configured allow header and an RSA-encrypted device hash, and a reply can
 * replace the stored token through applyAuthHeader. Incoming WebSocket frames arrive through
 * onSocketMessage, which also resyncs the id and tag counters. handleMessageSent increments those
 * counters when it reports a sent message over the socket given to setSocket. Exceptions inside
 * the callbacks are logged to Crashlytics rather than thrown.
 */
package com.talvezo.chat;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.crashlytics.android.Crashlytics;
import com.talvezo.R;
import com.talvezo.util.crypto.DeviceCrypto;
import com.talvezo.utils.security.HashUtils;
import com.talvezo.broadcast.session.AppSession;
import com.talvezo.broadcast.session.BroadcastInitSettings;
import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.talvezo.broadcast.ui.users.ViewUserItem;
import com.talvezo.chat.ui.ChatMessage;
import com.talvezo.chat.ui.ChatMessageAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import okhttp3.WebSocket;

public class ChatManager {
    private final Activity activity;
    private final DeviceCrypto requestHelper;
    /**
     * Stays null until setSocket is called; while it is null, sent messages are not reported over
     * the socket.
     */
    private WebSocket socket;
    /**
     * Counters for outgoing socket frames. onSocketMessage overwrites both with the server's
     * values and handleMessageSent pre-increments them, so after a frame with id 7 and tag 3 the
     * next report carries id 8 and tag 4.
     */
    private int messageId = 1;
    private int tag = 0;

    public ChatManager(Activity mainActivity) {
        activity = mainActivity;
        requestHelper = new DeviceCrypto(mainActivity);
    }

    /**
     * Joins message blocks into plain text. Primitives are appended as strings; objects contribute
     * "text" when they carry an "action" and "name" otherwise; arrays and nulls are skipped. For
     * example, ["Hi ", {"name":"Ann"}, {"action":"a","text":"!"}] gives "Hi Ann!".
     */
    private static String extractMessageText(JsonArray messageBlocks) {
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < messageBlocks.size(); j++) {
            JsonElement block;
            if (messageBlocks.get(j).isJsonPrimitive()) {
                block = messageBlocks.get(j);
            } else if (messageBlocks.get(j).isJsonObject()) {
                JsonObject blockJson = messageBlocks.get(j).getAsJsonObject();
                // If an object lacks the chosen key, block is null and getAsString throws; the
                // callers' catch blocks log that exception.
                block = blockJson.get(blockJson.has("action") ? "text" : "name");
            } else {
                continue;
            }
            builder.append(block.getAsString());
        }
        return builder.toString();
    }

    /**
     * Token rotation: a non-empty Authorization response header that differs from the stored
     * bearer replaces it, so the next authorizationHeader call uses the new value. A missing
     * header changes nothing.
     */
    private void applyAuthHeader(HeadersResponse result) {
        if (result.getHeaders() == null) {
            return;
        }
        String bearer = result.getHeaders().get("Authorization");
        if (bearer != null && !bearer.equals("") &&
                !bearer.equals(AppSession.getInstance().getBearer())) {
            AppSession.getInstance().setBearer(bearer);
        }
    }

    /**
     * Syncs the viewer list with the server and shows the amount on the view_amount button. When
     * the private flag matches the adapter's mode, only the difference is applied; otherwise the
     * adapter switches mode and is cleared. Null or non-200 replies are ignored, and any
     * exception, including the one for a missing adapter, is logged.
     */
    private void handleUsersResponse(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        try {
            if (result != null && result.getHeaders().code() == 200) {
                applyAuthHeader(result.getHeaders());
                BroadcastUsersAdapter viewUsersAdapter = AppSession.getInstance().getBroadcastUsersAdapter();
                if (viewUsersAdapter == null) {
                    throw new IllegalArgumentException("viewUserItemsAdapter must be set");
                }
                JsonObject resultJson = result.getResult().getAsJsonObject("response");
                JsonArray users = resultJson.getAsJsonArray("users");
                Button viewAmountButton = activity.findViewById(R.id.view_amount);
                int amount = resultJson.getAsJsonPrimitive("amount").getAsInt();
                viewAmountButton.setText(String.valueOf(amount));
                boolean locked = resultJson.getAsJsonPrimitive("private").getAsBoolean();
                List<ViewUserItem> usersList = new ArrayList<>();
                for (int k = 0; k < users.size(); k++) {
                    JsonObject userJson = users.get(k).getAsJsonObject();
                    int id = userJson.get("id").getAsInt();
                    String avatar = userJson.get("avatar").getAsString();
                    String userLogin = userJson.get("login").getAsString();
                    ViewUserItem userItem = new ViewUserItem(id, userLogin, avatar, false);
                    usersList.add(userItem);
                }

                // Same mode: viewers already shown are kept, missing ones are removed and new ones
                // are appended. For example, shown [1, 2] with server [2, 3] keeps 2, drops 1 and
                // adds 3.
                if (locked == viewUsersAdapter.isPrivateMode()) {
                    for (int i = 0; i < viewUsersAdapter.getCount(); i++) {
                        ViewUserItem item = viewUsersAdapter.getItem(i);
                        boolean found = false;
                        for (int k = 0; k < usersList.size(); k++) {
                            ViewUserItem user = usersList.get(k);
                            if (item.getUserId() == user.getUserId()) {
                                // Removing the match from usersList keeps the final loop from
                                // adding a viewer who is already shown.
                                usersList.remove(k);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // After removeAt, the next item moves to index i, so i steps back to
                            // check it.
                            viewUsersAdapter.removeAt(i--);
                        }
                    }
                } else {
                    // On a mode change, the whole list is rebuilt from the server reply.
                    viewUsersAdapter.setPrivateMode(locked);
                    viewUsersAdapter.clear();
                }

                for (int k = 0; k < usersList.size(); k++) {
                    viewUsersAdapter.add(usersList.get(k));
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Completes sendMessage. The chat field is re-enabled and the spinner hidden first, so the UI
     * recovers whatever the outcome. A TimeoutException is not logged and falls through to reading
     * the result; other exceptions are only logged.
     */
    private void handleMessageSent(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        activity.findViewById(R.id.chat_field).setEnabled(true);
        activity.findViewById(R.id.progress_send_message).setVisibility(View.INVISIBLE);
        if ((ex != null) && (!(ex instanceof TimeoutException))) {
            Crashlytics.logException(ex);
        } else {
            try {
                // Non-200 replies stop here, after the UI reset, without adding a message.
                if (result.getHeaders().code() != 200) {
                    return;
                }
                applyAuthHeader(result.getHeaders());
                // handle response
                JsonObject body = result.getResult();
                JsonObject data = body.getAsJsonObject("response");
                int userId = data.get("user_id").getAsInt();
                String userAvatar = data.get("avatar").getAsString();
                String userLogin = data.get("login").getAsString();
                boolean userCurrent = data.get("current").getAsBoolean();
                String text = extractMessageText(data.get("message").getAsJsonArray());
                long timestamp = data.get("date").getAsLong();
                // The server date is in seconds and Date takes milliseconds, so 90 becomes 90000.
                Date createdAt = new Date(timestamp * 1000);
                ChatMessageAdapter chatMessagesAdapter = AppSession.getInstance().getMessageAdapter();
                ChatMessage chatMessage = new ChatMessage(userId, userAvatar, userLogin, userCurrent, text, createdAt);
                if (chatMessagesAdapter == null) {
                    throw new IllegalArgumentException("chatListItemsAdapter must be set");
                }
                chatMessagesAdapter.add(chatMessage);
                // report the sent message over the socket when connected
                if (socket != null) {
                    JsonObject dataJson = new JsonObject();
                    // The pre-increment continues from the last id and tag seen in
                    // onSocketMessage, so each report carries the next value.
                    dataJson.addProperty("id", ++messageId);
                    dataJson.addProperty("channel", AppSession.getInstance().getBroadcastSettings().getBroadcastId());
                    JsonObject textJson = new JsonObject();
                    textJson.addProperty("success", 1);
                    dataJson.add("text", textJson);
                    dataJson.addProperty("tag", ++tag);
                    Date time = new Date();
                    // Formatted with the device's default locale and time zone.
                    dataJson.addProperty("time", new SimpleDateFormat("E, dd-MM-yyyy HH:mm:ss z").format(time));
                    socket.send(dataJson.toString());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private void logError(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        if (ex != null) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Prefixes the stored token with "Bearer ", so a token replaced by applyAuthHeader is used
     * from the next request on.
     */
    private String authorizationHeader() {
        String authToken = AppSession.getInstance().getBearer();
        return "Bearer " + authToken;
    }

    private static void ignoreDeleteResponse(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        // nothing
    }

    /**
     * RSA-encrypts the device hash for the API header. On any failure it logs the exception and
     * returns an empty string, so the request is still sent.
     */
    private String encryptedDeviceHash() {
        String deviceId = "";
        try {
            deviceId = requestHelper.encryptRsa(HashUtils.getDeviceHash(activity));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return deviceId;
    }

    private static void ignoreLeaveResponse(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        // nothing
    }

    /**
     * Display chat and input text box for user to type messages into
     */
    private void showChatInput() {
        ListView chatListView = activity.findViewById(R.id.chat_list);
        EditText chatInputView = activity.findViewById(R.id.chat_field);
        Button chatMessagesView = activity.findViewById(R.id.chat_button);
        // Acts only while the list is hidden, so later messages do not reset the chat button's
        // drawable again.
        if (chatListView.getVisibility() != View.VISIBLE) {
            chatListView.setVisibility(View.VISIBLE);
            chatInputView.setVisibility(View.VISIBLE);
            chatMessagesView.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_chat_off));
        }
    }

    private static void ignoreJoinResponse(@Nullable Exception ex, @Nullable Response<JsonObject> result) {
        // nothing
    }

    /**
     * GET of the viewer list; handleUsersResponse applies the reply.
     */
    public void loadUsers() {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        Ion.with(activity)
                .load(settings.getChatUsersHost())
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", settings.getAcceptHeaderValue())
                .setHeader(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .setHeader(settings.getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .asJsonObject()
                .withResponse()
                .setCallback(this::handleUsersResponse);
    }

    public void joinBroadcast(final int broadcastId) {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        String link = settings.getBroadcastStartPrivate();
        // Adds exactly one slash: "base/" or "base" with id 42 both give "base/42".
        String endpoint = link.endsWith("/") ? link + broadcastId : link + "/" + broadcastId;
        Ion
                .with(activity)
                .load("POST", endpoint)
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", settings.getAcceptHeaderValue())
                .setHeader(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .setHeader(settings.getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .asJsonObject()
                .withResponse()
                .setCallback(ChatManager::ignoreJoinResponse);
    }

    /**
     * Adds broadcast_id to the caller's own object before posting it. It also shows the send
     * spinner, which handleMessageSent hides again.
     */
    public void sendMessage(@NonNull JsonObject messageJson) {
        activity.findViewById(R.id.progress_send_message).setVisibility(View.VISIBLE);
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        messageJson.addProperty("broadcast_id", settings.getBroadcastId());
        Ion.with(activity)
                .load("POST", settings.getChatItemHost())
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", settings.getAcceptHeaderValue())
                .setHeader(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .setHeader(settings.getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .setJsonObjectBody(messageJson)
                .asJsonObject()
                .withResponse()
                .setCallback(this::handleMessageSent);
    }

    /**
     * Handles one socket frame. The id and tag are copied into the counters first, so even frames
     * that are not successes resync them. The "text" field holds a JSON document as a string and
     * is parsed a second time. Its success value is compared as text, so both 1 and "1" pass.
     */
    public void onSocketMessage(String socketMessage) {
        try {
            JsonObject payload = new JsonParser().parse(socketMessage).getAsJsonObject();
            messageId = payload.get("id").getAsInt();
            tag = payload.get("tag").getAsInt();
            JsonObject textJson = new JsonParser().parse(payload.get("text").getAsString()).getAsJsonObject();
            if (textJson.get("success").getAsString().equals("1")) {
                JsonObject data = textJson.getAsJsonObject("data");
                int userId = data.get("user_id").getAsInt();
                String userAvatar = data.get("avatar").getAsString();
                String userLogin = data.get("login").getAsString();
                boolean userCurrent = data.get("current").getAsBoolean();
                String text = extractMessageText(data.get("message").getAsJsonArray());
                long timestamp = data.get("date").getAsLong();
                Date createdAt = new Date(timestamp * 1000);
                ChatMessageAdapter chatMessagesAdapter = AppSession.getInstance().getMessageAdapter();
                ChatMessage chatMessage = new ChatMessage(userId, userAvatar, userLogin, userCurrent, text, createdAt);
                if (chatMessagesAdapter == null) {
                    throw new IllegalArgumentException("chatListItemsAdapter must be set");
                }
                chatMessagesAdapter.add(chatMessage);
                // Reveals the chat list and input when a message arrives while they are hidden.
                showChatInput();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void setSocket(WebSocket socketVal) {
        socket = socketVal;
    }

    /**
     * DELETE to the private-stop endpoint; the reply is ignored.
     */
    public void leaveBroadcast() {
        Ion
                .with(activity)
                .load("DELETE", AppSession.getInstance().getBroadcastSettings().getBroadcastStopPrivate())
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", AppSession.getInstance().getBroadcastSettings().getAcceptHeaderValue())
                .setHeader(AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderName(), AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderValue())
                .setHeader(AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .asJsonObject()
                .withResponse()
                .setCallback(ChatManager::ignoreLeaveResponse);
    }

    /**
     * PUT of the given fields to the main broadcast endpoint. Through logError, only a request
     * exception is logged; the reply's status and body are not read.
     */
    public void updateBroadcast(@NonNull JsonObject data) {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        Ion
                .with(activity)
                .load("PUT", settings.getChatMainHost())
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", settings.getAcceptHeaderValue())
                .setHeader(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .setHeader(settings.getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .setJsonObjectBody(data)
                .asJsonObject()
                .withResponse()
                .setCallback(this::logError);
    }

    /**
     * DELETE on the main broadcast endpoint; the reply is ignored.
     */
    public void deleteBroadcast() {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        Ion
                .with(activity)
                .load("DELETE", settings.getChatMainHost())
                .setHeader("Authorization", authorizationHeader())
                .setHeader("Accept", settings.getAcceptHeaderValue())
                .setHeader(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .setHeader(settings.getAllowRequestHeaderNameApi(), encryptedDeviceHash())
                .asJsonObject()
                .withResponse()
                .setCallback(ChatManager::ignoreDeleteResponse);
    }

}
