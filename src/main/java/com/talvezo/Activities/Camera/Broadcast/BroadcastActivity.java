/*
 * Adds the user controls to the broadcast screen: camera switching, flash, mute, the settings and
 * viewers dialogs, chat visibility, and starting and stopping the stream. A start validates
 * broadcastConfig, takes a photo, schedules KeepAliveTask to reload users every 7000 ms, starts
 * the GoCoder broadcast and opens a chat WebSocket that is handed to the session's chat
 * connection. A stop cancels the timer, asks the chat connection to delete the broadcast and, if
 * the stream is running, ends it, resets buttons and audio, clears users and cancels the socket.
 * needsSetup and the private bindViews together decide when the chat adapters are cleared and
 * rebound between starts.
 */
package com.talvezo.Activities.Camera.Broadcast;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.talvezo.R;
import com.talvezo.chat.transport.ChatSocketListener;
import com.talvezo.chat.transport.ChatUrlBuilder;
import com.talvezo.broadcast.session.PhotoCapture;
import com.talvezo.broadcast.settings.BroadcastSettingsDialog;
import com.talvezo.broadcast.ui.BroadcastUsersSheet;
import com.wowza.gocoder.sdk.api.devices.WOWZCamera;
import com.wowza.gocoder.sdk.api.errors.WOWZStreamingError;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public class BroadcastActivity extends AbstractBroadcastActivity {
    /**
     * Set true at the end of onCreate. The first start's rebind is skipped, and the flag is
     * cleared only after that start's openChatSocket, so later starts do rebind.
     */
    private boolean needsSetup = false;
    /**
     * Replaced on each start by openChatSocket; closeWebSocket cancels the latest one.
     */
    private WebSocket socket;
    /**
     * Daemon timer from onCreate; once stopBroadcast cancels it, it cannot be scheduled again, so
     * the next start replaces it.
     */
    private Timer timer;

    public void onCameraSwitch(View v) {
        // Stays the message when switchCamera throws a NullPointerException, which is swallowed; a
        // successful switch returns before the toast.
        String status = "Can`t switch to second camera";
        if (WOWZCamera.getNumberOfDeviceCameras(getApplicationContext()) > 1) {
            WOWZCamera prevCamera = cameraView.getCamera();
            if (prevCamera.isTorchOn()) {
                Button button = findViewById(R.id.flash_button);
                button.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_flash_on));
            }
            try {
                cameraView.switchCamera();
                // The endpoint follows the new camera: leaving a back camera passes false and
                // leaving a front camera passes true.
                session.getEnvironment().setUseBackEndpoint(!prevCamera.isBack());
                return;
            } catch (NullPointerException ignored) { }
        } else {
            status = "Only 1 camera available";
        }

        Toast.makeText(this, status, Toast.LENGTH_LONG).show();
    }

    public void onFlashChange(View v) {
        WOWZCamera activeCamera = cameraView.getCamera();
        if (!activeCamera.hasCapability(1)) {
            Toast.makeText(this, "This camera haven`t flash", Toast.LENGTH_LONG).show();
            return;
        }

        boolean prevState = activeCamera.isTorchOn();
        activeCamera.setTorchOn(!prevState);

        // Traced: prevState false turns the torch on and shows ic_flash_off; prevState true turns
        // it off and shows ic_flash_on.
        v.setBackground(ContextCompat.getDrawable(this, prevState ? R.drawable.ic_flash_on : R.drawable.ic_flash_off));
    }

    public void onVolumeChange(View v) {
        if (!broadcast.getStatus().isRunning()) {
            Toast.makeText(this, "Start stream to disable volume", Toast.LENGTH_LONG).show();
            return;
        }

        // Traced: prevState true unpauses the audio and shows ic_volume_off; prevState false
        // pauses it and shows ic_volume_on.
        boolean prevState = audioDevice.isAudioPaused();
        audioDevice.setAudioPaused(!prevState);
        v.setBackground(ContextCompat.getDrawable(this, prevState ? R.drawable.ic_volume_off : R.drawable.ic_volume_on));
    }

    public void onShowSettings(View v) {
        // Starting and ready states lock the dialog as well as a running stream.
        boolean running = broadcast.getStatus().isRunning() ||
                broadcast.getStatus().isStarting() ||
                broadcast.getStatus().isReady();

        BroadcastSettingsDialog settings = new BroadcastSettingsDialog();
        settings.setCamera(cameraView.getCamera()).setLocked(running);
        settings.show(getSupportFragmentManager(), settings.getTag());
    }

    public void onShowUsers(View v) {
        if (!broadcast.getStatus().isRunning()) {
            Toast.makeText(this, "Start stream to show users", Toast.LENGTH_LONG).show();
            return;
        }
        BroadcastUsersSheet dialog = new BroadcastUsersSheet();
        // The users adapter is given the new sheet before it is shown.
        session.getBroadcastUsersAdapter().setSheet(dialog);
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    public void onChatClick(View v) {
        ListView list = findViewById(R.id.chat_list);
        EditText editText = findViewById(R.id.chat_field);
        Button btn = findViewById(R.id.chat_button);
        int icon;

        // The chat list and input field are hidden or shown together, and the button icon is
        // swapped to match.
        if (list.getVisibility() == View.VISIBLE) {
            list.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            icon = R.drawable.ic_chat_on;
        } else {
            list.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            icon = R.drawable.ic_chat_off;
        }

        btn.setBackground(ContextCompat.getDrawable(this, icon));
    }

    public void onStartStopBroadcast(View v) {
        // Taps do nothing until permissions are granted.
        if (!permissionsGranted)
            return;

        // Validation runs before both start and stop, so an invalid config also blocks stopping
        // and shows the error instead.
        WOWZStreamingError error = broadcastConfig.validateForBroadcast();

        if (error != null) {
            Toast.makeText(this, error.getErrorDescription(), Toast.LENGTH_LONG).show();
        } else if (broadcast.getStatus().isRunning()) {
            stopBroadcast();
        } else {
            findViewById(R.id.overlay_progress).setVisibility(View.VISIBLE);
            takeBroadcastPhoto();
            try {
                // Runs the keep-alive at once and then every 7000 ms. A timer cancelled by
                // stopBroadcast throws here, and the catch then schedules it on a new daemon timer.
                timer.scheduleAtFixedRate(new KeepAliveTask(), 0, 7000);
            } catch (Exception e) {
                timer = new Timer(true);
                timer.scheduleAtFixedRate(new KeepAliveTask(), 0, 7000);
            }
            broadcast.startBroadcast(broadcastConfig, broadcastListener);
            startStopButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_camera_stop));
            openChatSocket();

            if (needsSetup)
                needsSetup = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called while needsSetup is still false, so this call clears both adapters and attaches
        // the message adapter to chatList, which the base onCreate has already bound.
        bindViews();

        needsSetup = true;
        // true makes it a daemon thread, which does not keep the process alive.
        timer = new Timer(true);
    }

    /**
     * Runs before openChatSocket opens a new socket, so it hands the chat the previous start's socket
     * (null on the first call); openChatSocket then hands it the one just opened.
     */
    private void bindViews() {
        if (needsSetup)
            return;

        // Both adapters are emptied so a new start shows no messages or viewers from the one
        // before.
        session.getMessageAdapter().clear();
        session.getBroadcastUsersAdapter().clear();
        session.getChatConnection().setSocket(socket);
        chatList.setAdapter(session.getMessageAdapter());
    }

    private void takeBroadcastPhoto() {
        try {
            // Any exception from building or taking the photo is only logged, and the start goes
            // on.
            PhotoCapture capture = new PhotoCapture(this, cameraView.getCamera().getPlatformDevice());
            capture.takePhoto();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void openChatSocket() {
        bindViews();
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(ChatUrlBuilder.buildUrl(
                session.getBroadcastSettings().getWebSocketHost(),
                session.getBroadcastSettings().getBroadcastId()
        )).build();
        socket = client.newWebSocket(request, new ChatSocketListener());
        session.getChatConnection().setSocket(socket);
        // A new client is made per start, and shutdown() refuses new tasks while letting tasks
        // already submitted finish.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    protected void stopBroadcast() {
        // Cancelled on every call, even from onPause or onDestroy with no stream running.
        timer.cancel();
        // deleteBroadcast is called on every stop, whether or not the stream is running.
        session.getChatConnection().deleteBroadcast();
        if (broadcast.getStatus().isRunning()) {
            broadcast.endBroadcast(broadcastListener);
            startStopButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_camera_start));
            volumeButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_volume_off));
            // Audio is unpaused so the next stream starts with sound, in step with the volume icon
            // reset above.
            audioDevice.setAudioPaused(false);
            session.getBroadcastUsersAdapter().clear();
            closeWebSocket();
        }
    }

    @Override
    protected void closeWebSocket() {
        // OkHttp's cancel() releases the connection at once and discards queued messages rather
        // than sending a close frame.
        socket.cancel();
    }

    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer's background thread, not the UI thread.
            session.getChatConnection().loadUsers();
        }
    }

}
