/*
 * Builds encrypted credential payloads for the JavaScript side. Each bridge method gathers its
 * fields into a JSON object and stamps it with a Unix time in seconds. Except for the delete-hold
 * call, it also adds the device id from DeviceCrypto. The JSON text is then encoded as UTF-8 and
 * Base64, and those bytes go to DeviceCrypto.encrypt. The encrypted result is passed to the
 * success callback, and any Throwable on the way reaches the error callback as its message.
 */
package com.talvezo.Modules;

import android.util.Base64;

import com.talvezo.util.crypto.DeviceCrypto;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@ReactModule(name = AuthModule.MODULE_NAME)
public class AuthModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "AuthNative";
  /**
   * Created once per module from the React context; every method uses it for encryption, and three
   * of them also use it for the device id.
   */
  private DeviceCrypto encryptDataAuth;

  public AuthModule(ReactApplicationContext reactContext) {
    super(reactContext);
    encryptDataAuth = new DeviceCrypto(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void getCredentialRegistration(String data, Callback success, Callback error) {
    try {
      JsonParser parser = new JsonParser();
      // The input must be a JSON object: malformed text, an array or a primitive throws here and
      // ends in the error callback.
      JsonObject credentialData = parser.parse(data).getAsJsonObject();
      // addProperty replaces a key that is already present, so caller-supplied "_token" or "_time"
      // values are overwritten.
      credentialData.addProperty("_token",encryptDataAuth.getDeviceId());
      // Seconds are truncated from milliseconds, e.g. 12,345,678 ms gives 12,345.
      credentialData.addProperty("_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
      // Base64.DEFAULT wraps lines and ends with a newline, so the bytes passed to encrypt include
      // those line breaks.
      byte[] encode = Base64.encode(credentialData.toString().getBytes(StandardCharsets.UTF_8),
          Base64.DEFAULT);
      success
          .invoke(encryptDataAuth.encrypt(encode));
    } catch (Throwable ex) {
      // The error callback may be null, in which case a failure is dropped without any callback.
      if(error != null)
        error.invoke(ex.getMessage());
    }
  }

  @ReactMethod
  public void getCredentialDelteHoldAccount(String password, Callback success, Callback error){
    try {
      // Key order in the JSON text follows HashMap iteration, not the order of the put calls.
      Map<String, Object> credentialData = new HashMap<>();
      credentialData.put("password", password);
      // Unlike the other three methods, this one adds no device id.
      credentialData.put("_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
      JSONObject jsonObject = new JSONObject(credentialData);
      byte[] encode = Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8),
          Base64.DEFAULT);
      success
          .invoke(encryptDataAuth.encrypt(encode));
    } catch (Throwable ex) {
      if(error != null)
        error.invoke(ex.getMessage());
    }
  }

  @ReactMethod
  public void getCredentialChangePassword(
      String oldPassword,
      String newPassword,
      String fcmToken,
      Callback success,
      Callback error
  ){
    try {
      Map<String, Object> credentialData = new HashMap<>();
      credentialData.put("old", oldPassword);
      credentialData.put("new", newPassword);
      credentialData.put("fcm_token", fcmToken);
      credentialData.put("_token", encryptDataAuth.getDeviceId());
      credentialData.put("_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
      JSONObject jsonObject = new JSONObject(credentialData);
      byte[] encode = Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8),
          Base64.DEFAULT);
      success
          .invoke(encryptDataAuth.encrypt(encode));
    } catch (Throwable ex) {
      if(error != null)
        error.invoke(ex.getMessage());
    }
  }

  @ReactMethod
  public void getCredentialLogin(
      String login,
      String password,
      String fcmToken,
      Callback success,
      Callback error
  ) {
    try {
      Map<String, Object> credentialData = new HashMap<>();
      credentialData.put("login", login);
      credentialData.put("password", password);
      credentialData.put("fcm_token", fcmToken);
      credentialData.put("_token", encryptDataAuth.getDeviceId());
      credentialData.put("_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
      JSONObject jsonObject = new JSONObject(credentialData);
      byte[] encode = Base64.encode(jsonObject.toString().getBytes(StandardCharsets.UTF_8),
          Base64.DEFAULT);
      success
          .invoke(encryptDataAuth.encrypt(encode));
    } catch (Throwable ex) {
      if(error != null)
       error.invoke(ex.getMessage());
    }
  }
}
