/*
 * Produces a short device fingerprint and encrypts data with an RSA public key. The constructor
 * loads that key once through PublicKeyLoader; if loading fails, the error is logged and the key
 * stays null. encrypt uses a hybrid scheme: encryptWithKey encrypts the payload under a fresh AES
 * key in CBC mode and also returns the RSA-encrypted IV. encrypt then adds the RSA-encrypted AES
 * key. All RSA work goes through encryptRsa.
 */
package com.talvezo.util.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.talvezo.utils.security.PublicKeyLoader;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DeviceCrypto {
  private final String keyFileName = "public.der";
  private final Context context;
  private RSAPublicKey publicKey;

  public DeviceCrypto(final Context context) {
    this.context = context;

    try {
      this.publicKey = new PublicKeyLoader(context, keyFileName).getPublicKey();
    } catch (Exception e) {
      com.crashlytics.android.Crashlytics.logException(e);
    }
  }

  /**
   * Calling init without an IV lets the cipher pick a random one, which is read back from its
   * parameters so it can be sent; index 0 holds the Base64 ciphertext and index 1 the
   * RSA-encrypted IV.
   */
  private String[] encryptWithKey(byte[] buffer, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aesCipher.init(Cipher.ENCRYPT_MODE, key);
    final byte[] iv = aesCipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();

    // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; unlike the RSA
    // values, this ciphertext keeps those breaks.
    return new String[]{
        Base64.encodeToString(aesCipher.doFinal(buffer), Base64.DEFAULT),
        this.encryptRsa(iv)
    };
  }

  @SuppressLint("HardwareIds")
  public String getDeviceId() {
    // Up to Android 9 (API 28) the hash input starts with ANDROID_ID, and on later versions with
    // the Firebase instance ID.
    String hashData = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
        ? Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID)
        : FirebaseInstanceId.getInstance().getId();

    // The hashed input has the form id:product:brand:device:manufacturer.
    StringBuilder deviceId = new StringBuilder();
    deviceId.append(hashData).append(":");
    deviceId.append(android.os.Build.PRODUCT).append(":");
    deviceId.append(android.os.Build.BRAND).append(":");
    deviceId.append(android.os.Build.DEVICE).append(":");
    deviceId.append(android.os.Build.MANUFACTURER);

    // Short fingerprint: first 8 characters of the encoded digest
    final String hash = new String(Hex.encodeHex(DigestUtils.md5(deviceId.toString())));

    // The 16-byte MD5 digest becomes 32 lowercase hex characters, so the result is always 8
    // lowercase hex characters.
    return hash.substring(0, 8);
  }

  // Data is encrypted with a fresh AES key; the IV and the AES key are encrypted with the RSA public key
  public WritableMap encrypt(byte[] buffer) throws InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    WritableMap data = Arguments.createMap();
    // A new 256-bit AES key per call; a is the ciphertext, b the RSA-wrapped IV, c the
    // RSA-wrapped key.
    SecretKey key = this.generateAesKey();
    String[] encryptedData = this.encryptWithKey(buffer, key);

    data.putString("a", encryptedData[0]);
    data.putString("b", encryptedData[1]);
    data.putString("c", this.encryptRsa(key.getEncoded()));

    return data;
  }

  /**
   * Each call returns a new random 256-bit key drawn from the platform's default secure random
   * source.
   */
  private SecretKey generateAesKey() throws NoSuchAlgorithmException {
    KeyGenerator keyGen = KeyGenerator.getInstance("AES");
    keyGen.init(256);

    return keyGen.generateKey();
  }

  public String encryptRsa(byte[] buffer) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // OAEP with SHA-1 accepts at most the modulus size minus 42 bytes, for example 214 bytes with
    // a 2048-bit key, which is ample for the 16-byte IV and 32-byte AES key this class passes in.
    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");

    cipher.init(Cipher.ENCRYPT_MODE, this.publicKey);

    // Line breaks inserted by Base64.DEFAULT are stripped, so each RSA value is a single line.
    return Base64.encodeToString(cipher.doFinal(buffer), Base64.DEFAULT)
        .replaceAll("\n", "")
        .replaceAll("\r", "");
  }
}
