package com.talvezo.chat;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.b.b.h_2;
import com.b.b.j;
import com.b.b.x;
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
import com.google.a.i;
import com.google.a.l;
import com.google.a.o;
import com.google.a.q;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import okhttp3.WebSocket;

/**
 * Sends chat and broadcast requests with the shared auth headers, and handles replies that arrive
 * over the socket.
 */
public class ChatManager {
    private final Activity activity;
    private final DeviceCrypto requestHelper;
    private WebSocket socket;
    /**
     * These counters come from the last socket message received, and each outgoing socket report
     * increments them by one.
     */
    private int messageId = 1;
    private int tag = 0;

    public ChatManager(Activity mainActivity) {
        activity = mainActivity;
        requestHelper = new DeviceCrypto(mainActivity);
    }

    /**
     * Text blocks are used as they are. For object blocks, "text" is used when an "action" key is
     * present, otherwise "name". Blocks of any other kind are skipped.
     */
    private static String extractMessageText(i messageBlocks) {
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < messageBlocks.a(); j++) {
            l block;
            if (messageBlocks.a(j).j()) {
                block = messageBlocks.a(j);
            } else if (messageBlocks.a(j).i()) {
                o blockJson = messageBlocks.a(j).l();
                block = blockJson.c(blockJson.b("action") ? "text" : "name");
            } else {
                continue;
            }
            builder.append(block.c());
        }
        return builder.toString();
    }

    /**
     * When the server's reply carries a new non-empty Authorization value, it is stored and used
     * for later requests.
     */
    private void applyAuthHeader(h_2 result) {
        if (result.a() == null) {
            return;
        }
        String streamUrl = result.a().a("Authorization");
        if (streamUrl != null && !streamUrl.equals("") &&
                !streamUrl.equals(AppSession.getInstance().getStreamUrl())) {
            AppSession.getInstance().setStreamUrl(streamUrl);
        }
    }

    private void handleUsersResponse(@Nullable Exception ex, @Nullable x<o> result) {
        try {
            if (result != null && result.d().b() == 200) {
                applyAuthHeader(result.d());
                BroadcastUsersAdapter viewUsersAdapter = AppSession.getInstance().getApiClient();
                if (viewUsersAdapter == null) {
                    throw new IllegalArgumentException("viewUserItemsAdapter must be set");
                }
                o resultJson = result.b().f("response");
                i users = resultJson.e("users");
                Button viewAmountButton = activity.findViewById(R.id.view_amount);
                int amount = resultJson.d("amount").f();
                viewAmountButton.setText(String.valueOf(amount));
                boolean locked = resultJson.d("private").g();
                List<ViewUserItem> usersList = new ArrayList<>();
                for (int k = 0; k < users.a(); k++) {
                    o userJson = users.a(k).l();
                    int id = userJson.c("id").f();
                    String avatar = userJson.c("avatar").c();
                    String userLogin = userJson.c("login").c();
                    ViewUserItem register = new ViewUserItem(id, userLogin, avatar, false);
                    usersList.add(register);
                }

                // Privacy is unchanged, so the list is synced in place: users already shown are
                // dropped from the new list, and shown users missing from the reply are removed
                // from the adapter.
                if (locked == viewUsersAdapter.isPrivate()) {
                    for (int i = 0; i < viewUsersAdapter.getCount(); i++) {
                        ViewUserItem item = viewUsersAdapter.getItem(i);
                        boolean found = false;
                        for (int k = 0; k < usersList.size(); k++) {
                            ViewUserItem user = usersList.get(k);
                            if (item.getId() == user.getId()) {
                                usersList.remove(k);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // After removeAt, the next item moves to index i and the loop then
                            // advances past it, so it is never checked.
                            viewUsersAdapter.removeAt(i);
                        }
                    }
                } else {
                    // Privacy has changed, so the whole list is rebuilt from the reply.
                    viewUsersAdapter.setPrivate(locked);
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

    private void handleMessageSent(@Nullable Exception ex, @Nullable x<o> result) {
        activity.findViewById(R.id.chat_field).setEnabled(true);
        activity.findViewById(R.id.progress_send_message).setVisibility(View.INVISIBLE);
        // A timeout falls through to the branch below; there result may be null, which throws and
        // is logged by the catch.
        if ((ex != null) && (!(ex instanceof TimeoutException))) {
            Crashlytics.logException(ex);
        } else {
            try {
                if (result.d().b() != 200) {
                    return;
                }
                applyAuthHeader(result.d());
                // handle response
                o body = result.b();
                o data = body.f("response");
                int userId = data.c("user_id").f();
                String userAvatar = data.c("avatar").c();
                String userLogin = data.c("login").c();
                boolean userCurrent = data.c("current").g();
                String text = extractMessageText(data.c("message").m());
                long timestamp = data.c("date").e();
                // The server date is in seconds, so it is multiplied by 1000 for Date; for
                // example, 1000 becomes 1000000 ms.
                Date createdAt = new Date(timestamp * 1000);
                ChatMessageAdapter chatMessagesAdapter = AppSession.getInstance().getMessageAdapter();
                ChatMessage chatMessage = new ChatMessage(userId, userAvatar, userLogin, userCurrent, text, createdAt);
                if (chatMessagesAdapter == null) {
                    throw new IllegalArgumentException("chatListItemsAdapter must be set");
                }
                chatMessagesAdapter.add(chatMessage);
                // report the sent message over the socket when connected
                if (socket != null) {
                    o dataJson = new o();
                    dataJson.a("id", ++messageId);
                    dataJson.a("channel", AppSession.getInstance().getBroadcastSettings().getBroadcastId());
                    o textJson = new o();
                    textJson.a("success", 1);
                    dataJson.a("text", textJson);
                    dataJson.a("tag", ++tag);
                    Date time = new Date();
                    // The pattern and time zone come from the device's default locale.
                    dataJson.a("time", new SimpleDateFormat("E, dd-MM-yyyy HH:mm:ss z").format(time));
                    socket.send(dataJson.toString());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private void logError(@Nullable Exception ex, @Nullable x<o> result) {
        if (ex != null) {
            Crashlytics.logException(ex);
        }
    }

    private String authorizationHeader() {
        String authToken = AppSession.getInstance().getStreamUrl();
        return "Bearer " + authToken;
    }

    private static void ignoreDeleteResponse(@Nullable Exception ex, @Nullable x<o> result) {
        // nothing
    }

    /**
     * Sends the RSA-encrypted device hash as a header value. If encryption fails, the header is
     * sent empty.
     */
    private String buildRequestBody() {
        String deviceId = "";
        try {
            deviceId = requestHelper.encryptRsa(HashUtils.deviceHash(activity));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return deviceId;
    }

    private static void ignoreLeaveResponse(@Nullable Exception ex, @Nullable x<o> result) {
        // nothing
    }

    /**
     * Display chat and input text box for user to type messages into
     */
    private void showChatInput() {
        ListView chatListView = activity.findViewById(R.id.chat_list);
        EditText chatInputView = activity.findViewById(R.id.chat_field);
        Button chatMessagesView = activity.findViewById(R.id.chat_button);
        // Shows the chat only when it is hidden, so a message arriving while it is open does not
        // reset the button background.
        if (chatListView.getVisibility() != View.VISIBLE) {
            chatListView.setVisibility(View.VISIBLE);
            chatInputView.setVisibility(View.VISIBLE);
            chatMessagesView.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_chat_off));
        }
    }

    private static void ignoreJoinResponse(@Nullable Exception ex, @Nullable x<o> result) {
        // nothing
    }

    public void loadUsers() {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        ChatManager manager = this;
        ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j.a(activity)
                .b(settings.getChatUsersHost()))
                .c("Authorization", authorizationHeader())
                .c("Accept", settings.getAcceptHeaderValue())
                .c(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .c(settings.getAllowRequestHeaderNameApi(), buildRequestBody()))
                .a()
                .n()
                .a(manager::handleUsersResponse);
    }

    public void joinBroadcast(final int broadcastId) {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        String link = settings.getBroadcastStartPrivate();
        // Adds a slash only when the base link does not already end with one; for example, "x/" or
        // "x" with 7 both give "x/7".
        String endpoint = link.endsWith("/") ? link + broadcastId : link + "/" + broadcastId;
        ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j
                .a(activity)
                .d("POST", endpoint))
                .c("Authorization", authorizationHeader())
                .c("Accept", settings.getAcceptHeaderValue())
                .c(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .c(settings.getAllowRequestHeaderNameApi(), buildRequestBody()))
                .a()
                .n()
                .a(ChatManager::ignoreJoinResponse);
    }

    public void sendMessage(@NonNull o messageJson) {
        activity.findViewById(R.id.progress_send_message).setVisibility(View.VISIBLE);
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        messageJson.a("broadcast_id", settings.getBroadcastId());
        ChatManager manager = this;
        ((com.b.b.b.b_2.a_2.c_2) ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j.a(activity)
                .d("POST", settings.getChatItemHost()))
                .c("Authorization", authorizationHeader())
                .c("Accept", settings.getAcceptHeaderValue())
                .c(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .c(settings.getAllowRequestHeaderNameApi(), buildRequestBody()))
                .b(messageJson))
                .a()
                .n()
                .a(manager::handleMessageSent);
    }

    public void onSocketMessage(String socketMessage) {
        try {
            o payload = new q().a(socketMessage).l();
            // The counters are taken over from the incoming message, so the next outgoing report
            // uses id+1 and tag+1.
            messageId = payload.c("id").f();
            tag = payload.c("tag").f();
            // The "text" field holds a JSON string, so it is parsed a second time.
            o textJson = new q().a(payload.c("text").c()).l();
            // Only messages with success "1" are shown; any other value is dropped silently.
            if (textJson.c("success").c().equals("1")) {
                o data = textJson.f("data");
                int userId = data.c("user_id").f();
                String userAvatar = data.c("avatar").c();
                String userLogin = data.c("login").c();
                boolean userCurrent = data.c("current").g();
                String text = extractMessageText(data.c("message").m());
                long timestamp = data.c("date").e();
                Date createdAt = new Date(timestamp * 1000);
                ChatMessageAdapter chatMessagesAdapter = AppSession.getInstance().getMessageAdapter();
                ChatMessage chatMessage = new ChatMessage(userId, userAvatar, userLogin, userCurrent, text, createdAt);
                if (chatMessagesAdapter == null) {
                    throw new IllegalArgumentException("chatListItemsAdapter must be set");
                }
                chatMessagesAdapter.add(chatMessage);
                showChatInput();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void setSocket(WebSocket socketVal) {
        socket = socketVal;
    }

    public void leaveBroadcast() {
        ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j
                .a(activity)
                .d("DELETE", AppSession.getInstance().getBroadcastSettings().getBroadcastStopPrivate()))
                .c("Authorization", authorizationHeader())
                .c("Accept", AppSession.getInstance().getBroadcastSettings().getAcceptHeaderValue())
                .c(AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderName(), AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderValue())
                .c(AppSession.getInstance().getBroadcastSettings().getAllowRequestHeaderNameApi(), buildRequestBody()))
                .a()
                .n()
                .a(ChatManager::ignoreLeaveResponse);
    }

    public void updateBroadcast(@NonNull o data) {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        ChatManager manager = this;
        ((com.b.b.b.b_2.a_2.c_2) ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j
                .a(activity)
                .d("PUT", settings.getChatMainHost()))
                .c("Authorization", authorizationHeader())
                .c("Accept", settings.getAcceptHeaderValue())
                .c(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .c(settings.getAllowRequestHeaderNameApi(), buildRequestBody()))
                .b(data))
                .a()
                .n()
                .a(manager::logError);
    }

    public void deleteBroadcast() {
        BroadcastInitSettings settings = AppSession.getInstance().getBroadcastSettings();
        ((com.b.b.b.b_2.a_2.a_3) ((com.b.b.b.b_2.a_2.a_3) j
                .a(activity)
                .d("DELETE", settings.getChatMainHost()))
                .c("Authorization", authorizationHeader())
                .c("Accept", settings.getAcceptHeaderValue())
                .c(settings.getAllowRequestHeaderName(), settings.getAllowRequestHeaderValue())
                .c(settings.getAllowRequestHeaderNameApi(), buildRequestBody()))
                .a()
                .n()
                .a(ChatManager::ignoreDeleteResponse);
    }

}
