/*
 * Bottom sheet where the broadcaster picks the camera frame size and edits the broadcast
 * description. setupDialog inflates the layout and keeps the dialog and the session's camera
 * settings. It then fills the resolution spinner and binds the description field, so setCamera and
 * setLocked must be called before the sheet is shown. Picking a size goes through
 * ResolutionSelectedListener, which replaces the session's camera config. Saving a description
 * sends it to the server through the chat connection and caches it in the session.
 */
package com.talvezo.broadcast.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.util.broadcast.CameraSettings;
import com.talvezo.broadcast.session.AppSession;
import com.talvezo.broadcast.settings.adapter.ResolutionAdapter;
import com.talvezo.broadcast.settings.adapter.ResolutionSelectedListener;
import com.talvezo.broadcast.settings.adapter.item.FrameSizeItem;
import com.talvezo.broadcast.settings.adapter.item.ResolutionItem;
import com.google.gson.JsonObject;
import com.wowza.gocoder.sdk.api.devices.WOWZCamera;
import com.wowza.gocoder.sdk.api.geometry.WOWZSize;

import java.util.ArrayList;
import java.util.List;

public class BroadcastSettingsDialog extends BottomSheetDialogFragment {
    private WOWZCamera camera;
    private CameraSettings settings;
    private Dialog dialog;
    /**
     * When true, the resolution spinner is shown disabled. It is read once, in setupSpinner, so
     * changing it after setup does not affect an open sheet.
     */
    private boolean locked;

    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                BroadcastSettingsDialog.this.dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public BroadcastSettingsDialog() {
        locked = false;
    }

    /**
     * Wires one spinner: the listener writes the chosen size into the session, the adapter renders
     * item labels, and defaultItem is preselected.
     */
    private void setupSpinner(int spinnerId, List<ResolutionItem> items, int defaultItem) {
        Spinner spinner = dialog.findViewById(spinnerId);
        spinner.setOnItemSelectedListener(new ResolutionSelectedListener());
        spinner.setAdapter(new ResolutionAdapter(getContext(), R.layout.spinner_dropdown_item, items));
        spinner.setSelection(defaultItem);
        spinner.setEnabled(!locked);
    }

    /**
     * Blank text is ignored and the sheet stays open. Otherwise the text is sent as
     * {"description": text} to updateBroadcast, cached in the session, and the sheet closes.
     */
    private void saveDescription(TextView fieldView, View buttonView) {
        String description = fieldView.getText().toString();
        if (!description.equals("")) {
            JsonObject params = new JsonObject();
            params.addProperty("description", description);
            AppSession.getInstance().getChatConnection().updateBroadcast(params);
            AppSession.getInstance().setDescription(description);
            dismiss();
        }
    }

    private void bindDescriptionField() {
        TextView fieldView = dialog.findViewById(R.id.description_field);
        Button buttonView = dialog.findViewById(R.id.description_button);
        // Prefills the field with the session's cached description, which is the value
        // saveDescription last stored.
        fieldView.setText(AppSession.getInstance().getDescription());
        buttonView.setOnClickListener(view -> saveDescription(fieldView, view));
    }

    public BroadcastSettingsDialog setCamera(WOWZCamera cameraVal) {
        camera = cameraVal;
        return this;
    }

    public BroadcastSettingsDialog setLocked(boolean lockedVal) {
        locked = lockedVal;
        return this;
    }

    /**
     * Lists every frame size the camera reports and preselects the one equal to the current
     * config's frame size. For example, sizes [1280x720, 640x480] with 640x480 configured give
     * position 1; with no match the position stays 0. camera must be set through setCamera, and
     * settings loaded, before this runs.
     */
    public void populateResolutions() {
        List<ResolutionItem> items = new ArrayList<>();
        WOWZSize[] frameSizes = camera.getSupportedFrameSizes();
        int defaultPosition = 0;
        if (frameSizes != null) {
            for (int i = 0; i < frameSizes.length; i++) {
                WOWZSize frameSize = frameSizes[i];
                items.add(new FrameSizeItem(frameSize));
                WOWZSize cameraFrameSize = settings.getCameraConfig().getVideoFrameSize();
                if (frameSize.compareTo(cameraFrameSize) == 0) {
                    defaultPosition = i;
                }
            }
        } else {
            // When the camera gives no size list, a single 640x480 entry is offered and
            // preselected at position 0.
            items.add(new FrameSizeItem(new WOWZSize(640, 480)));
        }
        setupSpinner(R.id.select_camera_resolution, items, defaultPosition);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_broadcast_settings_bottom_sheet, null);
        // The fullscreen flag hides the status bar while this content is visible.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(contentView);
        // Stored before the populate calls, because setupSpinner and bindDescriptionField look up
        // their views through this field.
        this.dialog = dialog;
        // Must be loaded before populateResolutions, which compares each size against this
        // object's camera config.
        settings = AppSession.getInstance().getEnvironment().getCameraSettings();
        populateResolutions();
        bindDescriptionField();
    }
}
