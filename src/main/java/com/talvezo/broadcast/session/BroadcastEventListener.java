package com.talvezo.broadcast.session;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.talvezo.Activities.Camera.Broadcast.AbstractBroadcastActivity;
import com.talvezo.R;
import com.wowza.gocoder.sdk.api.status.WOWZStatus;
import com.wowza.gocoder.sdk.api.status.WOWZStatusCallback;

/**
 * Follows the broadcast's status, which the SDK reports off the UI thread: once the stream runs or
 * stops, the progress overlay goes and the start/stop button shows the next action.
 */
public class BroadcastEventListener implements WOWZStatusCallback {
    private final AbstractBroadcastActivity activity;

    public BroadcastEventListener(AbstractBroadcastActivity activity) {
        this.activity = activity;
    }

    /**
     * Touches views, so it must run on the UI thread; both callers post it there.
     */
    private void showStatus(boolean running) {
        activity.findViewById(R.id.overlay_progress).setVisibility(View.GONE);
        activity.findViewById(R.id.start_stop_broadcast).setBackground(ContextCompat.getDrawable(activity,
                running ? R.drawable.ic_camera_stop : R.drawable.ic_camera_start));
    }

    @Override
    public void onWZStatus(WOWZStatus status) {
        boolean running = status.isRunning();
        // Other states, such as starting or stopping, leave the overlay and button as they are.
        if (running || status.isIdle()) {
            activity.runOnUiThread(() -> showStatus(running));
        }
    }

    @Override
    public void onWZError(WOWZStatus status) {
        // An error always shows the start icon, whatever state the stream was in.
        activity.runOnUiThread(() -> {
            showStatus(false);
            Toast.makeText(activity, status.getLastError().getErrorDescription(), Toast.LENGTH_LONG).show();
        });
    }
}
