/*
 * Provides digest helpers: text is hashed as UTF-8 and returned as lowercase hex. The app's own
 * package can also be described by its name, its version and a SHA-256 of its signing certificate.
 * getDeviceHash builds on getAppSignature, the only method here that reads the package signature.
 */
package com.talvezo.utils.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class HashUtils {
  /**
   * The hex string is twice the digest's byte length: sha1 gives 40 characters, md5 gives 32 and
   * hash gives 64.
   */
  private static String digestHex(String algorithm, String text) throws NoSuchAlgorithmException {
    return new String(Hex.encodeHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))));
  }

  public static String sha1(String text) throws NoSuchAlgorithmException {
    return digestHex("SHA-1", text);
  }

  public static String md5(String text) throws NoSuchAlgorithmException {
    return digestHex("MD5", text);
  }

  public static String hash(String text) throws NoSuchAlgorithmException {
    return digestHex("SHA-256", text);
  }

  // SHA-256 of the signing certificate: 32 bytes, one RSA block.
  public static byte[] getAppSignature(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
    // GET_SIGNATURES is needed for info.signatures to be filled; only the first certificate is
    // digested.
    PackageInfo info = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    return MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
  }

  // The app's package, version and signature digest, as JSON.
  public static byte[] getDeviceHash(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException, JSONException {
    // Flags 0 are enough for the name and version, because the signature comes from
    // getAppSignature's own lookup.
    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    JSONObject json = new JSONObject();
    json.put("package", info.packageName);
    json.put("version", info.versionName);
    json.put("signature", new String(Hex.encodeHex(getAppSignature(context))));
    // Returns the JSON text as UTF-8 bytes rather than a digest. Its keys are package, version and
    // signature, and the signature value is 64 hex characters.
    return json.toString().getBytes(StandardCharsets.UTF_8);
  }
}
