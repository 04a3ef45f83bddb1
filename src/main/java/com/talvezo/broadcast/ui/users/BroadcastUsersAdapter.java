/*
 * List adapter that renders one row per broadcast user: a login label, an avatar loaded
 * asynchronously by Ion, and one action button. A single privateMode flag, shared by all rows,
 * decides what the button says and does. In private mode a tap leaves the current broadcast;
 * otherwise it joins the broadcast of that row's user. After either action, the sheet given
 * through setSheet is dismissed if one was set.
 */
package com.talvezo.broadcast.ui.users;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.talvezo.R;
import com.talvezo.broadcast.ui.BroadcastUsersSheet;
import com.talvezo.chat.ChatManager;
import com.talvezo.chat.ItemListAdapter;
import com.talvezo.broadcast.session.AppSession;

import java.util.List;

public class BroadcastUsersAdapter extends ItemListAdapter<ViewUserItem> {
    private boolean privateMode;
    private BroadcastUsersSheet sheet;

    public BroadcastUsersAdapter(Activity activity, List<ViewUserItem> items) {
        super(activity, items);

        this.privateMode = false;
        this.sheet = null;
    }

    private void toggleBroadcast(ViewUserItem item, View view) {
        ChatManager chat = AppSession.getInstance().getChatConnection();

        // The choice depends only on the adapter-wide flag, not on the tapped item, so in private
        // mode every row's button leaves the same broadcast.
        if (privateMode) {
            chat.leaveBroadcast();
        } else {
            chat.joinBroadcast(item.getUserId());
        }

        // The sheet is optional, so the adapter also works when setSheet was never called or was
        // passed null.
        if (sheet != null) {
            this.sheet.dismiss();
        }
    }

    public void setSheet(BroadcastUsersSheet sheet) {
        this.sheet = sheet;
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    public boolean isPrivateMode() {
        return this.privateMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewUserItem user = this.getItem(position);
        assert user != null;

        View view;

        view = LayoutInflater.from(activity).inflate(R.layout.list_item_broadcast_user, null);

        TextView display = view.findViewById(R.id.user_login);
        display.setText(user.getLogin());

        ImageView avatar = view.findViewById(R.id.user_avatar);

        Button join = view.findViewById(R.id.private_broadcast);

        // Only private mode changes the label; otherwise the button keeps the text from the row
        // layout.
        if (privateMode) {
            join.setText("Stop private");
        }

        // The lambda captures this row's user, so each button joins the broadcast of its own row's
        // user.
        join.setOnClickListener(view1 -> toggleBroadcast(user, view1));

        // Placeholder image is used both while loading and on error
        Ion.with(avatar)
                .placeholder(R.drawable.ic_profile_placeholder)
                .error(R.drawable.ic_profile_placeholder)
                .load(user.getAvatar());

        return view;
    }
}
