/*
 * Bottom sheet dialog that lists the users of a broadcast in a single ListView. setupDialog
 * inflates the sheet layout, installs it as the dialog content and keeps the dialog in a field,
 * and only then calls bindUsers. bindUsers looks up the list in that stored dialog and attaches
 * the adapter held by the shared AppSession, so the rows come from session state rather than from
 * this fragment.
 */
package com.talvezo.broadcast.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.ListView;

import com.talvezo.R;
import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.talvezo.broadcast.session.AppSession;

public class BroadcastUsersSheet extends BottomSheetDialogFragment {
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    private Dialog dialog;

    public BroadcastUsersSheet() {
        bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

        };
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_broadcast_users_bottom_sheet, null);

        // Asks the system to hide the status bar while this sheet's content view is visible.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        dialog.setContentView(contentView);
        // Must be stored before bindUsers runs, because bindUsers reads this field; calling
        // bindUsers on a sheet whose dialog has not been set up would dereference null.
        this.dialog = dialog;

        bindUsers();
    }

    public void bindUsers() {
        ListView listView = dialog.findViewById(R.id.users_in_broadcast);

        // The adapter is one shared session object, so whatever items and private mode it
        // currently holds are what the sheet shows.
        BroadcastUsersAdapter adapter = AppSession.getInstance().getBroadcastUsersAdapter();

        listView.setAdapter(adapter);
    }
}
