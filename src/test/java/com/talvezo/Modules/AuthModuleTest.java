/*
 * Tests the native auth module registered with React Native as "AuthNative". Each test calls one
 * credential method with two recording callbacks. It then decrypts the envelope passed to the
 * success callback and compares the JSON payload inside it. The sent helper opens the envelope
 * through ServerKeys using its fields a, b and c, Base64-decodes the result, then checks and
 * strips the _time stamp so the remaining text can be compared exactly. deviceId rebuilds the
 * expected _token value, and the last test breaks the module's encryption by reflection to reach
 * the error path.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.server.ServerKeys;
import com.talvezo.util.crypto.DeviceCrypto;
import com.talvezo.utils.security.HashUtils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthModuleTest {
  private AuthModule auth;
  /**
   * Each callback records only its first argument. JUnit creates a fresh test instance per test,
   * so both lists start empty every time.
   */
  private final List<Object> successes = new ArrayList<>();
  private final List<Object> errors = new ArrayList<>();
  private final Callback success = args -> successes.add(args[0]);
  private final Callback error = args -> errors.add(args[0]);

  @Before
  public void setUp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The module is taken from the React context built by the activity, so the test drives the
    // same instance the app registers.
    auth = (AuthModule) activity.getReactContext().getNativeModule("AuthNative");
  }

  private JSONObject sent() throws Exception {
    // Reads the first success only. If the call reported an error instead, this fails with an
    // IndexOutOfBoundsException rather than a clear assertion.
    ReadableMap envelope = (ReadableMap) successes.get(0);
    byte[] encoded = ServerKeys.decrypt(envelope.getString("a"), envelope.getString("b"), envelope.getString("c"));
    // The MIME decoder tolerates line breaks inside the Base64 text.
    JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8));
    // _time differs on every call, so it is only checked to be positive and then removed before
    // the string comparison.
    assertTrue(json.getLong("_time") > 0);
    json.remove("_time");
    return json;
  }

  private static String deviceId() throws Exception {
    // Joins the instance id and four Build fields with colons. The expected token is the first 8
    // hex characters of the MD5 of that string.
    String device = FirebaseInstanceId.getInstance().getId() + ":" + Build.PRODUCT + ":" + Build.BRAND + ":"
        + Build.DEVICE + ":" + Build.MANUFACTURER;
    return HashUtils.md5(device).substring(0, 8);
  }

  @Test
  public void registrationSendsTheCallersDataWithTheDeviceToken() throws Exception {
    auth.getCredentialRegistration("{\"login\":\"ola\",\"_token\":\"mine\"}", success, error);

    // The caller's own _token "mine" must be replaced by the device token, and the key order must
    // stay login then _token.
    assertEquals("{\"login\":\"ola\",\"_token\":\"" + deviceId() + "\"}", sent().toString());
  }

  @Test
  public void deleteHoldAccountSendsThePasswordOnly() throws Exception {
    auth.getCredentialDelteHoldAccount("secret", success, error);

    assertEquals("{\"password\":\"secret\"}", sent().toString());
  }

  @Test
  public void changePasswordSendsOldNewAndTokens() throws Exception {
    auth.getCredentialChangePassword("old1", "new2", "fcm3", success, error);

    JSONObject sent = sent();
    // Exactly four keys means nothing is sent beyond old, new, fcm_token and _token.
    assertEquals(4, sent.length());
    assertEquals("old1 new2 fcm3 " + deviceId(), sent.getString("old") + " " + sent.getString("new") + " "
        + sent.getString("fcm_token") + " " + sent.getString("_token"));
  }

  @Test
  public void loginSendsLoginPasswordAndTokens() throws Exception {
    auth.getCredentialLogin("ola", "secret", "fcm3", success, error);

    JSONObject sent = sent();
    assertEquals(4, sent.length());
    assertEquals("ola secret fcm3 " + deviceId(), sent.getString("login") + " " + sent.getString("password") + " "
        + sent.getString("fcm_token") + " " + sent.getString("_token"));
  }

  @Test
  public void failedEncryptionReachesTheErrorCallback() throws Exception {
    Field crypto = AuthModule.class.getDeclaredField("encryptDataAuth");
    crypto.setAccessible(true);
    Field key = DeviceCrypto.class.getDeclaredField("publicKey");
    key.setAccessible(true);
    // Setting publicKey to null on the module's own DeviceCrypto instance makes the next
    // encryption fail.
    key.set(crypto.get(auth), null);

    auth.getCredentialDelteHoldAccount("secret", success, error);

    // On failure the success callback never fires, and the error callback receives a String
    // message.
    assertEquals(0, successes.size());
    assertTrue(errors.get(0) instanceof String);
  }
}
