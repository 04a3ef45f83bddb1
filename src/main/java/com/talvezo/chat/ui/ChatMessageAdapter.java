/*
 * Builds one chat row per message on demand. A recycled row is reused when one is given; otherwise
 * the message layout is inflated. Every widget is then reset from the message. The time is shown
 * as 24-hour hours and minutes, and Ion loads the avatar into the row's image.
 */
package com.talvezo.chat.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvezo.R;
import com.talvezo.chat.ItemListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Lists the chat's messages: avatar, login (bold for the user's own), text and time.
 */
public class ChatMessageAdapter extends ItemListAdapter<ChatMessage> {
    /**
     * One formatter per adapter. "HH:mm" gives 24-hour time in the device's default time zone, so
     * 2:05 pm shows as 14:05.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public ChatMessageAdapter(Activity activity, List<ChatMessage> items) {
        super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.list_item_chat_message, parent, false);

        TextView login = view.findViewById(R.id.message_login);
        login.setText(message.getLogin());
        // The typeface is set in both cases because a recycled row may still be bold from an
        // earlier own message.
        login.setTypeface(null, message.isCurrent() ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.message_text)).setText(message.getText());
        ((TextView) view.findViewById(R.id.message_time)).setText(timeFormat.format(message.getCreatedAt()));
        // The placeholder shows while the avatar loads and again if loading fails, so a recycled
        // row shows it instead of the earlier avatar until the new one arrives.
        Ion.with((ImageView) view.findViewById(R.id.message_avatar))
                .placeholder(R.drawable.ic_profile_placeholder)
                .error(R.drawable.ic_profile_placeholder)
                .load(message.getAvatar());
        return view;
    }
}
