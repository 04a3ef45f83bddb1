/*
 * Robolectric tests of the splash screen's update check, run against a local AppServer serving
 * UpdateApi on its fixed port. Each test sets UpdateApi's answer fields, gives the package a known
 * signature and launches the splash. It then checks which way the splash goes: straight to
 * MainActivity with the launch extras, an optional or required update dialog, or the Play in-app
 * update flow. Failures the splash logs under the Crashlytics tag are read back from ShadowLog.
 */
package com.talvezo.Activities.Root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.InstallErrorCode;
import com.talvezo.server.AppServer;
import com.talvezo.server.UpdateApi;

import io.jsonwebtoken.SignatureException;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private AppServer server;
  /**
   * JUnit builds a new test object for each test, so every test starts from a fresh answer.
   */
  private final UpdateApi update = new UpdateApi();
  private SplashActivity splash;

  @Before
  public void setUp() throws Exception {
    server = new AppServer().start(UpdateApi.PORT);
    update.register(server);
  }

  @After
  public void tearDown() throws Exception {
    server.stop();
  }

  /**
   * Gives the installed package one fixed signature; without it, as in errorAnswerOpensTheApp, the
   * server answers with a missing keys error.
   */
  private void install() {
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
        .signatures = new Signature[]{new Signature(new byte[]{2, 7, 1, 8})};
  }

  /**
   * The push extra must reach MainActivity unchanged.
   */
  private void launch() {
    splash = Robolectric.buildActivity(SplashActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("push", "chat-9"))
        .setup().get();
  }

  /**
   * Polls up to 500 rounds, idling the main looper and sleeping 20 ms, about 10 s; it returns the
   * first non-null value, or null on timeout for the caller to assert on.
   */
  private static <T> T await(Supplier<T> result) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      ShadowLooper.idleMainLooper();
      T value = result.get();
      if (value != null) {
        return value;
      }
      Thread.sleep(20);
    }
    return null;
  }

  /**
   * The splash starts main only after the server answers, hence the wait.
   */
  private Intent startedActivity() throws InterruptedException {
    return await(() -> shadowOf(splash).getNextStartedActivity());
  }

  /**
   * The first throwable logged under Crashlytics, or null when none was.
   */
  private static Throwable loggedException() {
    return ShadowLog.getLogsForTag("Crashlytics").stream().map(item -> item.throwable)
        .filter(throwable -> throwable != null).findFirst().orElse(null);
  }

  /**
   * Waits for the latest AlertDialog and reads its message view.
   */
  private String dialogMessage() throws InterruptedException {
    AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void upToDateAnswerOpensTheAppWithTheLaunchExtras() throws Exception {
    install();
    launch();

    // With no answer fields set, the app is up to date: main opens with the push extra, the
    // request reported version 2.1.3 and nothing was logged.
    Intent main = startedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertEquals("chat-9", main.getStringExtra("push"));
    assertEquals("2.1.3", update.device.getString("version"));
    assertTrue(splash.isFinishing());
    assertNull(loggedException());
  }

  @Test
  public void newerLatestOnTheSiteOffersAnUpdateThatCanBeSkipped() throws Exception {
    install();
    // A newer latest offered on the site gives an optional dialog; its negative button skips to
    // main.
    update.latest = "2.1.4";
    update.site = true;
    launch();

    assertEquals("Update is available", dialogMessage());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void newerMinRequiresTheUpdate() throws Exception {
    install();
    // A newer min turns the dialog into a required update.
    update.min = "2.2.0";
    update.latest = "2.2.0";
    update.site = true;
    launch();

    assertEquals("Update is required", dialogMessage());
  }

  @Test
  public void marketAnswerGoesToThePlayUpdateFlow() throws Exception {
    install();
    update.latest = "3.0.0";
    update.market = true;
    launch();

    // The app asks Play for the update's info; with no Play Store here the task fails, the
    // failure is logged and the app opens.
    InstallException failure = (InstallException) await(SplashActivityTest::loggedException);
    assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, failure.getErrorCode());
    // No dialog shows on the market path, even when Play fails.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  /** A market answer, with Play's own test double standing in for the Play Store this machine lacks. */
  private FakeAppUpdateManager launchWithPlay(boolean updateInStore) {
    install();
    update.latest = "3.0.0";
    update.market = true;
    FakeAppUpdateManager play = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    if (updateInStore) {
      // Makes the fake report an update with available version code 300.
      play.setUpdateAvailable(300);
    }
    // The fake replaces updateManager after create but before start, so everything the splash does
    // from start on goes to it; this launch has no push extra.
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
    ReflectionHelpers.setField(controller.get(), "updateManager", play);
    splash = controller.start().resume().visible().get();
    return play;
  }

  @Test
  public void noUpdateInThePlayStoreYetOpensTheApp() throws Exception {
    launchWithPlay(false);

    assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
  }

  @Test
  public void failedPlayUpdateFlowOpensTheApp() throws Exception {
    FakeAppUpdateManager play = launchWithPlay(true);
    // With an update in the store, the fake shows its confirmation dialog and nothing is started
    // yet; reporting a failed update then opens main.
    assertNotNull(await(() -> play.isConfirmationDialogVisible() ? play : null));
    assertNull(shadowOf(splash).peekNextStartedActivity());

    splash.onActivityResult(530, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
    assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
  }

  @Test
  public void errorAnswerOpensTheApp() throws Exception {
    launch();

    assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
    // Without a signature, the server answers with an error, which the splash logs as the last
    // Crashlytics message before opening main.
    assertEquals("Update app error {\"error\":\"Missing keys\"}",
        ShadowLog.getLogsForTag("Crashlytics").get(ShadowLog.getLogsForTag("Crashlytics").size() - 1).msg);
  }

  @Test
  public void badlySignedAnswerOpensTheApp() throws Exception {
    install();
    update.latest = "3.0.0";
    update.site = true;
    // An answer signed with another key is rejected with a SignatureException in the log, and the
    // app still opens.
    update.signingKey = "private.der";
    launch();

    assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
    assertTrue(loggedException() instanceof SignatureException);
  }
}
