/*
 * Sets up a camera broadcast screen: onCreate reads BroadcastInitSettings from the launch extras
 * into an AppSession, binds the layout views, starts the GoCoder SDK and fills a
 * WOWZBroadcastConfig from the session's settings and environment, then wires listeners and the
 * flash button. The order matters, because initWowza and setupListeners both read session, and
 * configureBroadcast takes cameraView as its video source, so views must be bound first. The
 * activity observes the environment's back and front endpoints for "cameraConfig" changes and
 * copies each new config into broadcastConfig until onDestroy removes those listeners. Subclasses
 * supply stopBroadcast and closeWebSocket, and onPause and onDestroy call stopBroadcast.
 */
package com.talvezo.Activities.Camera.Broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.talvezo.R;
import com.talvezo.util.broadcast.PreviewGestureListener;
import com.talvezo.chat.transport.ChatSendListener;
import com.talvezo.chat.ui.ChatMessageAdapter;
import com.talvezo.chat.ChatManager;
import com.talvezo.broadcast.session.AppSession;
import com.talvezo.broadcast.session.BroadcastEventListener;
import com.talvezo.broadcast.session.BroadcastInitSettings;
import com.talvezo.broadcast.session.EnvironmentSelector;
import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.wowza.gocoder.sdk.api.WowzaGoCoder;
import com.wowza.gocoder.sdk.api.broadcast.WOWZBroadcast;
import com.wowza.gocoder.sdk.api.broadcast.WOWZBroadcastConfig;
import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WOWZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WOWZCamera;
import com.wowza.gocoder.sdk.api.devices.WOWZCameraView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * Base broadcasting activity. It builds the session from the launch intent, sets up the GoCoder
 * broadcast, handles permissions and the preview lifecycle, and always returns the stream URL
 * under "bearer" with RESULT_CANCELED.
 */
public abstract class AbstractBroadcastActivity extends AppCompatActivity implements PropertyChangeListener {
    protected Button startStopButton;
    protected Button volumeButton;
    protected ListView chatList;
    protected WOWZCameraView cameraView;
    /**
     * Starts true so that updateFlashButton in onCreate runs before onResume first checks
     * permissions; onResume and onRequestPermissionsResult overwrite it.
     */
    protected boolean permissionsGranted = true;
    /**
     * Built once in initSession; most lifecycle methods dereference it, so they rely on onCreate
     * having got past initSession.
     */
    protected AppSession session;
    protected BroadcastEventListener broadcastListener;
    /**
     * Checked together in onResume on API 23 and later, and requested with request code 1, which
     * onRequestPermissionsResult matches.
     */
    protected String[] requiredPermissions = new String[] {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    protected WOWZBroadcast broadcast;
    protected WOWZBroadcastConfig broadcastConfig;
    protected WOWZAudioDevice audioDevice;
    private TextView chatField;
    /**
     * Holds the launch Intent itself, so extras put on it are also seen through getIntent().
     */
    private Intent resultIntent;
    private GestureDetectorCompat gestureDetector;

    private void bindViews() {
        cameraView = findViewById(R.id.camera_preview);
        volumeButton = findViewById(R.id.volume_button);
        chatList = findViewById(R.id.chat_list);
        startStopButton = findViewById(R.id.start_stop_broadcast);
        chatField = findViewById(R.id.chat_field);
    }

    private void initSession() {
        // Throws NullPointerException when launched without extras; the value under
        // "activity_data" must be a BroadcastInitSettings, or the cast throws.
        Bundle data = Objects.requireNonNull(getIntent().getExtras());

        BroadcastInitSettings settings = (BroadcastInitSettings) data.getSerializable("activity_data");

        // Both adapters start with null as their second argument, and settings.getBearer() is
        // handed to the session, whose getBearer() the exit paths put into the result.
        session = AppSession.initialize(new BroadcastUsersAdapter(this, null),
                new ChatMessageAdapter(this, null), settings,
                new EnvironmentSelector(), new ChatManager(this),
                settings.getBearer(), true);
    }

    private void initWowza() {
        // A null return means the SDK could not start with the environment's API key; the last
        // error's exception is logged and the activity finishes with RESULT_CANCELED.
        if (WowzaGoCoder.init(getApplicationContext(), session.getEnvironment().getApiKey()) == null) {
            Crashlytics.logException(WowzaGoCoder.getLastError().getException());
            resultIntent.putExtra("bearer", session.getBearer());
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }

        configureBroadcast();
    }

    private void configureBroadcast() {
        audioDevice = new WOWZAudioDevice();
        broadcast = new WOWZBroadcast();
        broadcastConfig = new WOWZBroadcastConfig();

        EnvironmentSelector env = session.getEnvironment();
        BroadcastInitSettings settings = session.getBroadcastSettings();

        // The stream target comes from the launch settings, with the user's login as stream name,
        // while credentials and the starting media config come from the environment.
        broadcastConfig.setHostAddress(settings.getStreamHost());
        broadcastConfig.setPortNumber(settings.getStreamPort());
        broadcastConfig.setApplicationName(settings.getStreamAppName());
        broadcastConfig.setStreamName(settings.getUserLogin());
        broadcastConfig.setUsername(env.getAppName());
        broadcastConfig.setPassword(env.getPassword());
        // Starting media config; propertyChange replaces it whenever an endpoint fires
        // "cameraConfig".
        broadcastConfig.set(env.getCameraSettings().getCameraConfig());
        // cameraView must already be bound here, which is why onCreate calls bindViews before
        // initWowza.
        broadcastConfig.setVideoBroadcaster(cameraView);
        broadcastConfig.setAudioBroadcaster(audioDevice);
    }

    private void setupListeners() {
        // Both endpoints are observed so a config change on either camera side reaches
        // broadcastConfig.
        session.getEnvironment().getBackEndpoint().addPropertyChangeListener(this);
        session.getEnvironment().getFrontEndpoint().addPropertyChangeListener(this);
        broadcastListener = new BroadcastEventListener(this);
        // Touches reach this detector through onTouchEvent, which checks for null because the
        // detector exists only once this step has run.
        gestureDetector = new GestureDetectorCompat(this, new PreviewGestureListener(this, cameraView));
        chatField.setOnEditorActionListener(new ChatSendListener());
    }

    protected abstract void stopBroadcast();
    protected abstract void closeWebSocket();

    /**
     * Skipped without permissions; otherwise it enables the flash button only when the active
     * camera reports capability 1, the same check onFlashChange makes, and resets its icon to
     * ic_flash_on.
     */
    protected void updateFlashButton() {
        if (permissionsGranted) {
            WOWZCamera activeCamera = cameraView.getCamera();
            Button cameraFlash = findViewById(R.id.flash_button);
            cameraFlash.setEnabled(activeCamera.hasCapability(1));
            cameraFlash.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_flash_on));
        }
    }

    @Override
    public void onBackPressed() {
        resultIntent.putExtra("bearer", session.getBearer());
        setResult(RESULT_CANCELED, resultIntent);
        finish();
        super.onBackPressed();
    }

    public final void onClickFade(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        // Must be set before initWowza, whose failure path writes into resultIntent.
        resultIntent = getIntent();
        initSession();
        bindViews();
        initWowza();
        setupListeners();
        updateFlashButton();
    }

    @Override
    protected void onDestroy() {
        session.getEnvironment().getBackEndpoint().removePropertyChangeListener(this);
        session.getEnvironment().getFrontEndpoint().removePropertyChangeListener(this);
        stopBroadcast();
        resultIntent.putExtra("bearer", session.getBearer());
        // getIntent() is the same Intent stored in resultIntent, so the "bearer" extra just added is
        // part of this result.
        setResult(RESULT_CANCELED, getIntent());
        finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (cameraView != null) {
            // Only a running broadcast is stopped before the preview pauses; one that is still
            // starting is left alone.
            if (broadcast.getStatus().isRunning()) {
                stopBroadcast();
            }

            cameraView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Reset to true first, so an unrelated request code leaves it true; for code 1 a single
        // denial makes it false, and an empty grantResults array leaves it true.
        permissionsGranted = true;
        if (requestCode == 1) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permissions apply only from API 23; on older versions the permissions are
        // treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionsGranted = hasPermissions(this, requiredPermissions);
            // The answer arrives later in onRequestPermissionsResult, so the preview is not
            // started on this pass.
            if (!permissionsGranted)
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        } else {
            permissionsGranted = true;
        }

        if (permissionsGranted && cameraView != null) {
            // A preview paused by onPause is resumed; otherwise, as on the first resume, a new
            // preview is started.
            if (cameraView.isPreviewPaused())
                cameraView.onResume();
            else
                cameraView.startPreview();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        // The detector's result is ignored, so the superclass still decides the return value.
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        View decorContentParent = decorView.findViewById(android.R.id.content);

        // Re-applied on each focus change so the system bars stay hidden after focus returns; the
        // content view is looked up twice and set only when present.
        if (decorContentParent != null)
            decorView.findViewById(android.R.id.content).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        String name = ev.getPropertyName();
        // Only "cameraConfig" events are handled and all others are ignored; the new value must be
        // a WOWZMediaConfig, or the cast throws.
        if (name.equals("cameraConfig"))
            broadcastConfig.set((WOWZMediaConfig) ev.getNewValue());
    }

    /**
     * Returns false at the first permission not granted; an empty array gives true.
     */
    protected static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
