/*
 * Exposes hashing and Base64 helpers to JavaScript through promises, plus two calls that return
 * RSA-encrypted data from DeviceCrypto. sha1, md5 and hashEqual delegate to HashUtils, and
 * checkAppSignature encrypts the app signature bytes. createHashApi opens a raw resource and has
 * convertStreamToByteArray pick a random 32-byte slice and wrap it in JSON, then encrypts that
 * JSON. Each bridge method resolves with its result or rejects with the exception it catches.
 */
package com.talvezo.Modules;

import android.util.Base64;

import com.talvezo.R;
import com.talvezo.util.crypto.DeviceCrypto;
import com.talvezo.utils.stream.RangeInputStream;
import com.talvezo.utils.security.HashUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = HashModule.MODULE_NAME)
public class HashModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "Hash";
  /**
   * Field initializers run after super(reactContext), so getReactApplicationContext already
   * returns the context here.
   */
  private final DeviceCrypto encryptDataAuth = new DeviceCrypto(getReactApplicationContext());

  public HashModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  @ReactMethod
  public void sha1(String rawText, Promise promise) {
    try {
      String hash = HashUtils.sha1(rawText);
      promise.resolve(hash);
    } catch (NoSuchAlgorithmException e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void md5(String rawText, Promise promise) {
    try {
      String hash = HashUtils.md5(rawText);

      promise.resolve(hash);
    } catch (NoSuchAlgorithmException e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void hashEqual(String rawText, String hash, String hashMethod, Promise promise) {
    try {
      String hashHex;
      // Only the exact lowercase names "md5" and "sha1" match; any other name is rejected with
      // NoSuchAlgorithmException.
      switch (hashMethod) {
        case "md5":
          hashHex = HashUtils.md5(rawText);
          break;
        case "sha1":
          hashHex = HashUtils.sha1(rawText);
          break;
        default:
          throw new NoSuchAlgorithmException();
      }

      // This is plain string equality, so the given hash must use the same letter case as the
      // output of HashUtils.
      promise.resolve(hash.equals(hashHex));
    } catch (NoSuchAlgorithmException e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void base64Encode(String rawText, Promise promise) {
    try {
      // DEFAULT line-wraps the output and ends it with a newline, and the resolved string keeps
      // both.
      byte[] encoded = Base64.encode(rawText.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

      promise.resolve(new String(encoded));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void base64Decode(String rawText, Promise promise) {
    try {
      byte[] decoded = Base64.decode(rawText.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

      // Invalid Base64 input throws IllegalArgumentException, which is caught and rejected.
      promise.resolve(new String(decoded));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void checkAppSignature(Promise promise) {
    try {
      byte[] signature = HashUtils.getAppSignature(getReactApplicationContext().getBaseContext());
      promise.resolve(encryptDataAuth.encryptRsa(signature));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void createHashApi(Promise promise) {
    final InputStream fileInputStream = this.getReactApplicationContext().getResources()
        .openRawResource(R.raw.datezone);

    try {
      byte[] hashData = convertStreamToByteArray(fileInputStream);
      promise.resolve(encryptDataAuth.encryptRsa(hashData));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  // Reads a 32-byte slice at a random position of the stream and returns it with that position and a timestamp as JSON.
  public static byte[] convertStreamToByteArray(InputStream in) throws IOException, JSONException {
    int endPosition = in.available() - 32;

    // The bound of nextInt is exclusive, so position runs from 0 to endPosition and position+32
    // never passes available(); with 100 available bytes, position falls in 0..68. With fewer than
    // 32 bytes the bound is zero or negative, and nextInt throws IllegalArgumentException, which
    // createHashApi rejects.
    int position = new Random().nextInt(endPosition + 1);

    final RangeInputStream rangeInputStream = new RangeInputStream(in, position, position + 32);

    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    int r;

    while ((r = rangeInputStream.read()) != -1) {
      baos.write(r);
    }

    final JSONObject jsonObject = new JSONObject();

    byte[] bytes = baos.toByteArray();

    // NO_WRAP keeps the key on a single line inside the JSON string.
    jsonObject.put("key", Base64.encodeToString(bytes, Base64.NO_WRAP));
    jsonObject.put("position", position);
    jsonObject.put("_time", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));

    baos.close();

    rangeInputStream.close();

    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
  }

}
