package com.talvezo.chat.transport;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvezo.broadcast.session.AppSession;

/**
 * The chat field's send action: the typed text goes to the chat, and the field stays disabled
 * until the chat has the server's answer.
 */
public class ChatSendListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Other editor actions return false and get the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEND) {
            return false;
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", view.getText().toString());
        // The field is cleared and disabled here and is never re-enabled in this class. Empty text
        // is sent too.
        view.setEnabled(false);
        view.setText("");
        AppSession.getInstance().getChatConnection().sendMessage(message);
        return true;
    }
}
