/*
 * Robolectric tests of the broadcast screen, run against a local AppServer on which BroadcastApi
 * and ChatApi record HTTP requests and socket frames. Setup opens the screen the way the app's
 * JavaScript does, through MainActivity's Camera native module, then builds BroadcastActivity from
 * the intent that module started; teardown pauses the screen and stops the server. Tests click
 * buttons, open sheets and type into the chat field, then check views, adapters, recorded requests
 * and frames. Answers arrive on other threads, so most checks wait through await, which spins the
 * main looper until a condition holds.
 */
package com.talvezo.Activities.Camera.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.Modules.CameraModule;
import com.talvezo.R;
import com.talvezo.broadcast.settings.BroadcastSettingsDialog;
import com.talvezo.broadcast.settings.adapter.item.ResolutionItem;
import com.talvezo.broadcast.ui.BroadcastUsersSheet;
import com.talvezo.broadcast.ui.users.BroadcastUsersAdapter;
import com.talvezo.chat.ui.ChatMessage;
import com.talvezo.chat.ui.ChatMessageAdapter;
import com.talvezo.server.AppServer;
import com.talvezo.server.BroadcastApi;
import com.talvezo.server.ChatApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BroadcastActivityTest {
  /**
   * JavaScript events the react context emits, each kept as name then data, so the back test can
   * compare the last one to a string.
   */
  private final List<String> events = new ArrayList<>();
  private AppServer server;
  private BroadcastApi api;
  private ChatApi chat;
  private MainActivity main;
  /**
   * The intent the camera module started for result; it builds the screen and later carries the
   * screen's result back to main.
   */
  private Intent request;
  private ActivityController<BroadcastActivity> controller;
  private BroadcastActivity screen;

  @Before
  public void openScreen() throws Exception {
    // Port 0 leaves the choice of a free port to the server; the settings handed to the camera
    // module are built from this server.
    server = new AppServer().start(0);
    api = new BroadcastApi().register(server);
    chat = new ChatApi().register(server);
    main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.getReactContext().setJSEventListener((name, data) -> events.add(name + " " + data));
    ((CameraModule) main.getReactContext().getNativeModule("Camera")).startBroadcast(BroadcastApi.settings(server));
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    request = started.intent;
    // The back test returns the screen's result to main through this same request.
    assertEquals(2020, started.requestCode);
    // Granting camera, microphone and storage before setup lets the screen run as if the user had
    // allowed them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    controller = Robolectric.buildActivity(BroadcastActivity.class, request).setup();
    screen = controller.get();

    // The streaming SDK's licence check refuses: the screen finishes, handing the bearer back.
    assertTrue(screen.isFinishing());
    assertEquals("token-1", shadowOf(screen).getResultIntent().getStringExtra("bearer"));
    // The tests go on behind the check, on the screen as if the SDK had started.
    ReflectionHelpers.setField(Activity.class, screen, "mFinished", false);
  }

  @After
  public void stopServer() throws Exception {
    // Leaving the screen stops a running stream, its keep-alive timer and its chat socket, whose end the socket's
    // listener logs on its own thread; both would otherwise reach later tests.
    boolean streaming = screen.broadcast.getStatus().isRunning();
    // Counted before the pause, so the wait below looks for one new socket end rather than an
    // earlier one.
    long socketsEnded = socketFailures();
    controller.pause();
    if (streaming) {
      await(() -> socketFailures() > socketsEnded);
    }
    server.stop();
  }

  /**
   * Counts Crashlytics-tagged log entries whose throwable is an IOException, which is how a socket
   * end shows up here.
   */
  private static long socketFailures() {
    return ShadowLog.getLogsForTag("Crashlytics").stream().filter(item -> item.throwable instanceof IOException).count();
  }

  /**
   * Runs up to 400 rounds of idling the main looper and sleeping 10 ms, about 4 s, and stops as
   * soon as the condition holds; the last idle and check after the loop let a condition met during
   * the final sleep pass, and otherwise the assertion fails the test.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    ShadowLooper.idleMainLooper();
    assertTrue(done.getAsBoolean());
  }

  /**
   * The resource id the view's current background was created from, for comparison with R.drawable
   * ids.
   */
  private int background(int viewId) {
    return shadowOf(screen.findViewById(viewId).getBackground()).getCreatedFromResId();
  }

  /**
   * True when BroadcastApi recorded any request with exactly this method and this full path.
   */
  private boolean received(String method, String path) {
    for (RecordedRequest r : api.received) {
      if (r.getMethod().equals(method) && r.getPath().equals(path)) {
        return true;
      }
    }
    return false;
  }

  private BroadcastUsersAdapter users() {
    return screen.session.getBroadcastUsersAdapter();
  }

  /**
   * One click on the start/stop button starts streaming; the wait ends once the stream runs and
   * the adapter holds the two viewers the server lists by default.
   */
  private void startStream() throws InterruptedException {
    screen.findViewById(R.id.start_stop_broadcast).performClick();
    // The chat is handed the socket this start opened, from the start on.
    assertSame(ReflectionHelpers.getField(screen, "socket"), ReflectionHelpers.getField(screen.session.getChatConnection(), "socket"));
    await(() -> screen.broadcast.getStatus().isRunning() && users().getCount() == 2);
  }

  private void awaitSocket() throws InterruptedException {
    // The chat connection's socket field is set on another thread, so chat tests wait for it
    // before sending or receiving.
    await(() -> ReflectionHelpers.getField(screen.session.getChatConnection(), "socket") != null);
  }

  @Test
  public void startRunsStreamAndKeepAliveLoadsViewers() throws Exception {
    startStream();

    // After start, the button shows the stop icon, the progress overlay is hidden and the viewer
    // count reads 2.
    assertEquals(R.drawable.ic_camera_stop, background(R.id.start_stop_broadcast));
    assertEquals(View.GONE, screen.findViewById(R.id.overlay_progress).getVisibility());
    assertEquals("2", ((Button) screen.findViewById(R.id.view_amount)).getText().toString());
    // A photo upload follows the start on its own; the first request to PHOTO carries the bearer
    // token and a multipart part named photo.
    await(() -> received("POST", BroadcastApi.PHOTO));
    RecordedRequest photo = api.received.stream().filter(r -> r.getPath().equals(BroadcastApi.PHOTO)).findFirst().get();
    assertEquals("Bearer token-1", photo.getHeader("Authorization"));
    assertTrue(photo.getBody().readUtf8().contains("name=\"photo\"; filename="));
    // The photo's JPEG copy in shared storage is gone once sent.
    assertEquals(0, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "datezone/tmp").list().length);

    // Tapping the count opens the viewers sheet, the only fragment, whose list shows both viewers.
    screen.findViewById(R.id.view_amount).performClick();
    ShadowLooper.idleMainLooper();
    BroadcastUsersSheet sheet = (BroadcastUsersSheet) screen.getSupportFragmentManager().getFragments().get(0);
    ListView list = sheet.getDialog().findViewById(R.id.users_in_broadcast);
    assertEquals(2, list.getAdapter().getCount());
  }

  @Test
  public void stopEndsStreamAndStartAgainRunsKeepAlive() throws Exception {
    startStream();
    // A second click stops the stream; idling runs the queued UI work before the checks.
    screen.findViewById(R.id.start_stop_broadcast).performClick();
    ShadowLooper.idleMainLooper();

    assertTrue(screen.broadcast.getStatus().isIdle());
    assertEquals(R.drawable.ic_camera_start, background(R.id.start_stop_broadcast));
    // Stopping empties the viewers adapter and sends DELETE to the main path.
    assertEquals(0, users().getCount());
    await(() -> received("DELETE", BroadcastApi.MAIN));

    // Starting again checks that a stopped screen can stream anew, with the new socket handed to
    // the chat.
    startStream();
  }

  @Test
  public void settingsSheetListsCameraSizesAndSendsDescription() throws Exception {
    // Opens the settings sheet, which is the only fragment once the looper has run.
    screen.onShowSettings(null);
    ShadowLooper.idleMainLooper();
    BroadcastSettingsDialog settings = (BroadcastSettingsDialog) screen.getSupportFragmentManager().getFragments().get(0);
    Spinner sizes = settings.getDialog().findViewById(R.id.select_camera_resolution);

    // The camera offers three sizes with 1280x720 selected; choosing index 0 sets the frame size
    // to 640x480.
    assertEquals(3, sizes.getCount());
    assertEquals("1280x720", ((ResolutionItem) sizes.getSelectedItem()).getLabel());
    sizes.setSelection(0);
    ShadowLooper.idleMainLooper();
    assertEquals("640x480", screen.broadcastConfig.getVideoFrameSize().toString());

    ((TextView) settings.getDialog().findViewById(R.id.description_field)).setText("Evening walk");
    // Saving the description sends it as JSON in a PUT to the main path, read here as the last
    // recorded request, and the session keeps it.
    settings.getDialog().findViewById(R.id.description_button).performClick();
    await(() -> received("PUT", BroadcastApi.MAIN));
    RecordedRequest put = api.received.get(api.received.size() - 1);
    assertEquals("{\"description\":\"Evening walk\"}", put.getBody().readUtf8());
    assertEquals("Evening walk", screen.session.getDescription());
  }

  @Test
  public void viewersSheetJoinsAndLeavesPrivate() throws Exception {
    startStream();

    screen.onShowUsers(null);
    ShadowLooper.idleMainLooper();
    ListView list = ((BroadcastUsersSheet) screen.getSupportFragmentManager().getFragments().get(0))
        .getDialog().findViewById(R.id.users_in_broadcast);
    // Clicking the private button on the first row posts START_PRIVATE for viewer 7; loadUsers
    // then refreshes the adapter, which turns private mode on.
    list.getAdapter().getView(0, null, list).findViewById(R.id.private_broadcast).performClick();
    await(() -> received("POST", BroadcastApi.START_PRIVATE + "7"));
    screen.session.getChatConnection().loadUsers();
    await(() -> users().isPrivateMode() && users().getCount() == 2);

    // A view built fresh from the adapter shows the new state: the button reads Stop private, and
    // clicking it sends DELETE to STOP_PRIVATE until a reload clears private mode.
    Button leave = users().getView(0, null, list).findViewById(R.id.private_broadcast);
    assertEquals("Stop private", leave.getText().toString());
    leave.performClick();
    await(() -> received("DELETE", BroadcastApi.STOP_PRIVATE));
    screen.session.getChatConnection().loadUsers();
    await(() -> !users().isPrivateMode());
  }

  @Test
  public void cameraFlashAndSoundButtonsSwitch() throws Exception {
    // Turning on the back camera's torch switches the icon to flash off.
    Button flash = screen.findViewById(R.id.flash_button);
    flash.performClick();
    assertTrue(screen.cameraView.getCamera().isTorchOn());
    assertEquals(R.drawable.ic_flash_off, background(R.id.flash_button));

    // Switching to the front camera makes the session's camera settings the very front endpoint
    // object; that camera has no flash, so the next tap only shows a toast.
    screen.onCameraSwitch(null);
    assertFalse(screen.cameraView.getCamera().isBack());
    assertTrue(screen.session.getEnvironment().getCameraSettings() == screen.session.getEnvironment().getFrontEndpoint());
    flash.performClick();
    assertEquals("This camera haven`t flash", ShadowToast.getTextOfLatestToast());

    // The volume button works only while streaming: first it shows a toast, then after start it
    // pauses audio and shows the volume on icon.
    screen.findViewById(R.id.volume_button).performClick();
    assertEquals("Start stream to disable volume", ShadowToast.getTextOfLatestToast());
    startStream();
    screen.findViewById(R.id.volume_button).performClick();
    assertTrue(screen.audioDevice.isAudioPaused());
    assertEquals(R.drawable.ic_volume_on, background(R.id.volume_button));
  }

  @Test
  public void backReturnsBearerToJavaScript() {
    // Back cancels the screen, yet its result intent still holds the bearer; fed to main as the
    // answer to the request, it makes main emit onStopBroadcast with that bearer.
    screen.onBackPressed();

    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    assertEquals("onStopBroadcast {bearer=token-1}", events.get(events.size() - 1));
  }

  // Chat

  private ChatMessage lastMessage() {
    // Expects at least one message; callers wait for a count first.
    ChatMessageAdapter messages = screen.session.getMessageAdapter();
    return messages.getItem(messages.getCount() - 1);
  }

  @Test
  public void sentMessageAppearsAndReachesSocket() throws Exception {
    startStream();
    awaitSocket();
    EditText field = screen.findViewById(R.id.chat_field);
    field.setText("Hello");
    // Sending disables the field until the server answers; the message then appears as the current
    // user's, and one frame for channel 12 reaches the chat socket.
    field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    assertFalse(field.isEnabled());

    await(() -> screen.session.getMessageAdapter().getCount() == 1 && field.isEnabled());
    assertEquals("Hello", lastMessage().getText());
    assertTrue(lastMessage().isCurrent());
    await(() -> chat.frames.size() == 1);
    assertTrue(chat.frames.get(0).contains("\"channel\":12"));
  }

  @Test
  public void messageFromChannelAppears() throws Exception {
    startStream();
    awaitSocket();
    // A second client opens a socket on channel 12, posts a message as anna over HTTP, then sends
    // a frame on that channel; the screen shows the message with its sender and reveals the chat
    // list.
    OkHttpClient viewer = new OkHttpClient();
    WebSocket socket = viewer.newWebSocket(new Request.Builder().url(server.url(ChatApi.SOCKET + "12")).build(),
        new WebSocketListener() { });
    viewer.newCall(new Request.Builder().url(server.url(ChatApi.ITEM)).header("Authorization", "Bearer anna")
        .post(RequestBody.create(MediaType.parse("application/json"), "{\"message\":\"Hi there\",\"broadcast_id\":12}"))
        .build()).execute().close();
    socket.send("{\"id\":5,\"channel\":12,\"text\":{\"success\":1},\"tag\":3}");

    await(() -> screen.session.getMessageAdapter().getCount() == 1);
    assertEquals("anna: Hi there", lastMessage().getLogin() + ": " + lastMessage().getText());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.chat_list).getVisibility());
    // Closing the viewer socket keeps it from outliving the test.
    socket.cancel();
  }

  @Test
  public void usersListFollowsServerAndDropsLeavers() throws Exception {
    startStream();
    // With the server's list replaced by carl alone, a reload leaves one viewer and the count
    // reads 1, so viewers missing from the answer are dropped.
    api.viewers.clear();
    api.viewers.add(BroadcastApi.viewer(9, "carl"));

    screen.session.getChatConnection().loadUsers();
    await(() -> users().getCount() == 1 && users().getItem(0).getLogin().equals("carl"));
    assertEquals("1", ((Button) screen.findViewById(R.id.view_amount)).getText().toString());
  }

  @Test
  public void errorAnswerReenablesField() throws Exception {
    startStream();
    EditText field = screen.findViewById(R.id.chat_field);
    // A blank message draws an error answer: the field is enabled again, the send progress is
    // invisible and no message is added.
    field.setText(" ");
    field.onEditorAction(EditorInfo.IME_ACTION_SEND);

    await(field::isEnabled);
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_send_message).getVisibility());
    assertEquals(0, screen.session.getMessageAdapter().getCount());
  }
}
