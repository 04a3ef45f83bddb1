/*
 * Acts as a startup gate: it asks a server whether this build must or may be updated before
 * opening MainActivity. checkForUpdate sends RSA-encrypted device and bundle data as headers.
 * onUpdateCheckResult verifies a signed token against a hash of the response, compares the minimum
 * and latest versions with the built-in version, and sets forcedUpdate. openUpdateLink then starts
 * a Google Play in-app update, shows a dialog linking to the store or a site, or proceeds. The
 * Play flow reports back through onActivityResult, onUpdateStatus and the install listener, and
 * onResume picks up updates already underway.
 */
package com.talvezo.Activities.Root;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.talvezo.Modules.HashModule;
import com.talvezo.R;
import com.talvezo.util.crypto.DeviceCrypto;
import com.talvezo.utils.security.HashUtils;
import com.talvezo.utils.security.PublicKeyLoader;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public class SplashActivity extends AppCompatActivity {

  /**
   * One request code serves both the flexible and the immediate flows, and onActivityResult
   * matches results against it.
   */
  private static final int receiverRequestUpdateIntegration = 530;
  /**
   * Set from the minimum-version check before any dialog or flow starts. It decides whether Skip
   * is offered and whether a cancelled Play flow blocks the app.
   */
  private boolean forcedUpdate;
  private AppUpdateManager updateManager;
  private InstallStateUpdatedListener updateListener;
  private DeviceCrypto encryptionHelper;
  private CoordinatorLayout coordinatorLayout;
  /**
   * Built in onCreate with the launch extras copied in, so whatever started the splash is passed
   * on to MainActivity.
   */
  private Intent mainIntent;

  private String getDeviceKey() throws PackageManager.NameNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    byte[] deviceHash = HashUtils.getDeviceHash(getApplicationContext());
    // The raw device hash is never sent; only its RSA encryption goes out, as the "Header-Key-Api"
    // value.
    return encryptionHelper.encryptRsa(deviceHash);
  }

  private String getBundleKey() throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
    // Reads a bundled raw resource into bytes and RSA-encrypts them for the "Header-Key" value.
    byte[] hash = HashModule.convertStreamToByteArray(getApplicationContext().getResources().openRawResource(R.raw.datezone));
    return encryptionHelper.encryptRsa(hash);
  }

  private void checkForUpdate() {
    // Empty defaults let the request go out even if encryption throws; in that case the failure is
    // only logged.
    String deviceId = "";
    String bundleHash = "";
    try {
      deviceId = getDeviceKey();
      bundleHash = getBundleKey();
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
    // The request waits at most 30 seconds. Both the error and the success case arrive in
    // onUpdateCheckResult.
    Ion.with(getApplicationContext())
        .load(getString(R.string.update_url))
        .setTimeout(30000)
        .setHeader("Header-Key", bundleHash)
        .setHeader("Header-Key-Api", deviceId)
        .setHeader("Accept", "application/api.1.0+json")
        .asJsonObject()
        .setCallback((e, result) -> onUpdateCheckResult(e, result));
  }

  private void onUpdateCheckResult(Exception mainException, JsonObject result) {
    // A transport error, or an "error" field in the body, skips the update check and opens the
    // app.
    if (mainException != null) {
      Crashlytics.logException(mainException);
      proceedToApp();
      return;
    }
    if (result.has("error")) {
      Crashlytics.log("Update app error " + result.toString());
      proceedToApp();
      return;
    }
    try {
      JsonObject mainResponse = result.getAsJsonObject("response");
      String sign = mainResponse.get("token").getAsString();
      // The token is removed first, so the hash below is computed over the response without its
      // own signature.
      mainResponse.remove("token");

      PublicKeyLoader keyLoader = new PublicKeyLoader(getApplicationContext(), "jwtRS256.key.pub");
      RSAPublicKey key = keyLoader.getPublicKey();
      // Verifies the token against the public key read by PublicKeyLoader. A bad signature throws
      // JwtException, which the catch below turns into proceeding to the app.
      Jws<Claims> claimsJws = Jwts.parser().setSigningKey(key).parseClaimsJws(sign);
      Set<Map.Entry<String, Object>> mainUpdateClaims = claimsJws.getBody().entrySet();

      String hash = "";
      // Takes the value of the claim named "token" as the expected hash of the response.
      for (Map.Entry<String, Object> entry : mainUpdateClaims) {
        if (!entry.getKey().equals("token"))
          continue;
        hash = (String) entry.getValue();
        break;
      }
      if (!HashUtils.hash(mainResponse.toString()).equals(hash)) {
        // A mismatch is raised as JwtException so it shares the log-and-proceed path of signature
        // failures.
        throw new JwtException("Hash not match");
      }

      // Being below min forces the update; being below latest only offers it. For example, with
      // min "2.1.0" and latest "2.2.0", the built-in 2.1.3 is not below min but is below latest,
      // so the update is optional.
      if (isVersionOutdated(mainResponse.get("min").getAsString())) {
        forcedUpdate = true;
        openUpdateLink(mainResponse);
      } else if (isVersionOutdated(mainResponse.get("latest").getAsString())) {
        forcedUpdate = false;
        openUpdateLink(mainResponse);
      } else {
        proceedToApp();
      }
    } catch (JwtException | NoSuchAlgorithmException | IOException | InvalidKeySpecException ex) {
      Crashlytics.logException(ex);
      proceedToApp();
    }
  }

  /**
   * Picks the update route from boolean flags in the response, checked in the order market,
   * market_url, site. The first true flag wins, and if none is true the app opens.
   */
  private void openUpdateLink(JsonObject data) {
    String link = "";
    if (data.get("market").getAsBoolean()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // in-app update through Google Play
        startPlayUpdate();
        return;
      } else {
        // open android link
        try {
          link = URLDecoder.decode(data.get("link_android").getAsString(), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
          Crashlytics.logException(e);
        }
        // true marks a store link, which openStoreListing first tries as a market URI.
        showUpdateDialog(true, link);
      }
    } else if (data.has("market_url") && data.get("market_url").getAsBoolean()) {
      // open android link
      try {
        link = URLDecoder.decode(data.get("link_android").getAsString(), StandardCharsets.UTF_8.name());
      } catch (UnsupportedEncodingException e) {
        Crashlytics.logException(e);
      }
      showUpdateDialog(true, link);
    } else if (data.get("site").getAsBoolean()) {
      // open app site
      try {
        link = URLDecoder.decode(data.get("link_site").getAsString(), StandardCharsets.UTF_8.name());
      } catch (UnsupportedEncodingException e) {
        Crashlytics.logException(e);
      }
      showUpdateDialog(false, link);
    } else {
      proceedToApp();
    }
  }

  /**
   * Returns true; proceedToApp checks it, so a false result would end the process instead of
   * opening the app.
   */
  public boolean isUpdateAllowed() {
    return true;
  }

  private void proceedToApp() {
    // debuggable builds and emulators are terminated
    if (!isDebuggable() && !isRunningOnEmulator() && isUpdateAllowed()) {
      // MainActivity is started before finish removes the splash, so the user never lands on an
      // empty task.
      startActivity(mainIntent);
      finish();
    } else {
      Process.killProcess(Process.myPid());
      System.exit(0);
    }
  }

  private void startPlayUpdate() {
    // The listener is created here but registered only in onUpdateStatus for flexible updates;
    // releaseUpdateManager unregisters whatever it holds. If the info request fails, the app
    // opens.
    Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();
    updateListener = installState -> onInstallStateChanged(installState);
    appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateStatus(appUpdateInfo));
    appUpdateInfoTask.addOnFailureListener(e -> {
      Crashlytics.logException(e);
      proceedToApp();
    });
  }

  private void showUpdateSnackbar() {
    // Shown once a flexible download completes. The indefinite snackbar waits for Restart, which
    // calls completeUpdate. The listener is released at once because nothing more is awaited from
    // it.
    Snackbar snackbar =
        Snackbar.make(coordinatorLayout, "App downloaded", Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction("Restart", view -> restartApp(view));
    snackbar.setActionTextColor(getResources().getColor(R.color.primary_dark));
    snackbar.show();
    releaseUpdateManager();
  }

  private void onUpdateStatus(AppUpdateInfo updateInfo) {
    // Flexible is preferred when both types are allowed. Only flexible needs the install listener,
    // because the immediate flow reports back through onActivityResult.
    if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
      if (updateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
        updateManager.registerListener(updateListener);
        startFlexibleUpdateFlow(updateInfo);
      } else if (updateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
        startImmediateUpdateFlow(updateInfo);
      } else {
        proceedToApp();
      }
    } else if (updateInfo.updateAvailability() != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
      // An update already in progress is taken up again by checkPendingUpdate.
      proceedToApp();
    }
  }

  private void restartApp(View view) {
    updateManager.completeUpdate();
  }

  private void onInstallStateChanged(InstallState state) {
    if (state.installStatus() == InstallStatus.DOWNLOADED) {
      showUpdateSnackbar();
    }
  }

  private void retryUpdate(DialogInterface dialog, int which) {
    // Starts the Play flow again from a fresh update-info request.
    startPlayUpdate();
  }

  private void startFlexibleUpdateFlow(AppUpdateInfo updateInfo) {
    try {
      updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.FLEXIBLE, this, receiverRequestUpdateIntegration);
    } catch (IntentSender.SendIntentException e) {
      // A launch failure is logged and the install listener is released.
      Crashlytics.logException(e);
      releaseUpdateManager();
    }
  }

  private void openStoreListing(String appUrl) {
    // Tries the store app's market URI first. If no app can handle it, opens the given link with
    // the package name appended.
    String appPackage = getPackageName();
    try {
      openUrl("market://details?id=" + appPackage);
    } catch (ActivityNotFoundException anfe) {
      openUrl(appUrl + appPackage);
    }
  }

  private void openUrl(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /**
   * Compares major, minor and patch of the given version with the built-in "2.1.3" and returns
   * true only when the given version is newer. The first three dot-separated parts that are
   * reached must parse as ints. For example, "3.0.0" gives true at the major step, "2.0.9" gives
   * false at the minor step, and "2.1.3" gives false because equal versions are not outdated.
   */
  private static boolean isVersionOutdated(String appVersion) {
    String[] versionTokens = appVersion.split("\\.");
    String[] installedTokens = "2.1.3".split("\\.");

    if (Integer.parseInt(installedTokens[0]) > Integer.parseInt(versionTokens[0])) {
      return false;
    }
    if (Integer.parseInt(installedTokens[0]) == Integer.parseInt(versionTokens[0])) {
      if (Integer.parseInt(installedTokens[1]) > Integer.parseInt(versionTokens[1])) {
        return false;
      }
      if (Integer.parseInt(installedTokens[1]) == Integer.parseInt(versionTokens[1])) {
        if (Integer.parseInt(installedTokens[2]) < Integer.parseInt(versionTokens[2])) {
          return true;
        }

        return false;
      }
    }
    return true;
  }

  private void showUpdateDialog(final boolean isAndroidMarketLink, final String link) {
    // A forced update offers only Update, and the dialog cannot be cancelled, so it has no route
    // to the app. An optional update also offers Skip, which proceeds.
    if (forcedUpdate) {
      new AlertDialog.Builder(this)
          .setTitle("Update")
          .setMessage("Update is required")
          .setCancelable(false)
          .setPositiveButton("Update", (dialog, which) -> onUpdateDialogChoice(isAndroidMarketLink, link, dialog, which))
          .show();
    } else {
      new AlertDialog.Builder(this)
          .setTitle("Update")
          .setMessage("Update is available")
          .setCancelable(false)
          .setPositiveButton("Update", (dialog, which) -> onUpdateDialogConfirm(isAndroidMarketLink, link, dialog, which))
          .setNegativeButton("Skip", (dialog, which) -> onUpdateSkipped(dialog, which))
          .show();
    }
  }

  private void onUpdateDialogConfirm(boolean isAndroidMarketLink, String link, DialogInterface dialog, int which) {
    // Performs the same action as the forced dialog's Update button.
    onUpdateDialogChoice(isAndroidMarketLink, link, dialog, which);
  }

  private void onUpdateSkipped(DialogInterface dialog, int which) {
    proceedToApp();
  }

  private void onUpdateDialogChoice(boolean isAndroidMarketLink, String link, DialogInterface dialog, int which) {
    // Opens the link without proceeding, so the splash stays underneath the store or browser.
    if (isAndroidMarketLink) {
      openStoreListing(link);
    } else {
      openUrl(link);
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only results from the Play update flows are handled here.
    if (requestCode == receiverRequestUpdateIntegration) {
      // A cancelled required update blocks the app behind a non-cancellable dialog whose only
      // button restarts the Play flow.
      if (resultCode == RESULT_CANCELED && forcedUpdate) {
        releaseUpdateManager();
        new AlertDialog.Builder(this)
            .setTitle("Alert")
            .setMessage("Update is required")
            .setCancelable(false)
            .setNegativeButton("Try again", (dialog, which) -> retryUpdate(dialog, which))
            .show();
      } else if (resultCode == RESULT_CANCELED) {
        // A cancelled optional update opens the app.
        proceedToApp();
      } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
        Crashlytics.log("Update flow failed! Result code: " + resultCode);
        releaseUpdateManager();
        // Then goes on as for a cancelled flow: a required update offers to try again, an
        // optional one opens the app.
        onActivityResult(requestCode, RESULT_CANCELED, data);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must exist before checkForUpdate, whose callbacks can reach proceedToApp.
    mainIntent = new Intent(this, MainActivity.class);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      mainIntent.putExtras(extras);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.update_activity);
    // Both helpers are created before checkForUpdate, which needs encryptionHelper at once and
    // updateManager later in the flow.
    encryptionHelper = new DeviceCrypto(getApplicationContext());
    updateManager = AppUpdateManagerFactory.create(getApplicationContext());
    coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
    checkForUpdate();
  }

  private void onUpdateProgress(AppUpdateInfo updateInfo) {
    // Resumes work left from an earlier launch: a finished flexible download gets the restart
    // snackbar, and an immediate update already running is shown again.
    if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
      showUpdateSnackbar();
    }
    if (updateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
      startImmediateUpdateFlow(updateInfo);
    }
  }

  private void startImmediateUpdateFlow(AppUpdateInfo updateInfo) {
    try {
      updateManager.startUpdateFlowForResult(updateInfo, AppUpdateType.IMMEDIATE, this, receiverRequestUpdateIntegration);
    } catch (IntentSender.SendIntentException e) {
      Crashlytics.logException(e);
    }
  }

  private void checkPendingUpdate() {
    // Runs on every resume, including the first, in parallel with the server check started from
    // onCreate.
    updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> onUpdateProgress(appUpdateInfo));
  }

  private void releaseUpdateManager() {
    // Does nothing when the listener was never created, and may be called more than once.
    if (updateManager != null && updateListener != null) {
      updateManager.unregisterListener(updateListener);
    }
  }

  private boolean isDebuggable() {
    // True when the installed app's manifest marks it debuggable.
    return (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  private boolean isRunningOnEmulator() {
    // True if any of the build properties carries one of the listed markers. The PRODUCT check for
    // "sdk" also covers the more specific sdk entries after it.
    return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
        || Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.HARDWARE.contains("goldfish")
        || Build.HARDWARE.contains("ranchu")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        || Build.MANUFACTURER.contains("Genymotion")
        || Build.PRODUCT.contains("sdk_google")
        || Build.PRODUCT.contains("google_sdk")
        || Build.PRODUCT.contains("sdk")
        || Build.PRODUCT.contains("sdk_x86")
        || Build.PRODUCT.contains("vbox86p")
        || Build.PRODUCT.contains("emulator")
        || Build.PRODUCT.contains("simulator");
  }

  @Override
  protected void onResume() {
    super.onResume();
    checkPendingUpdate();
  }

  @Override
  protected void onDestroy() {
    // Unregisters the listener before destruction, so the update manager no longer calls back into
    // this activity.
    this.releaseUpdateManager();
    super.onDestroy();
  }

}
