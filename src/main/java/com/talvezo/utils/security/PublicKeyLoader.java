/*
 * Loads a key file from the assets once, in the constructor, and keeps its DER bytes. getPublicKey
 * parses those bytes as an X.509-encoded RSA key each time it is called.
 */
package com.talvezo.utils.security;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/** Reads an X.509 RSA public key, PEM or DER, from the app's assets. */
public class PublicKeyLoader {
  private final byte[] encoded;

  public PublicKeyLoader(Context context, String assetName) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads the whole asset in 1 KB chunks; try-with-resources closes the stream even if a read
    // fails.
    try (InputStream in = context.getAssets().open(assetName)) {
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
    }
    // ISO-8859-1 maps each byte to exactly one char, so a binary DER file can be checked for the
    // PEM prefix without decoding errors.
    String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    // For PEM, the regex removes marker lines such as -----BEGIN PUBLIC KEY----- and -----END
    // PUBLIC KEY-----, leaving only the Base64 body. Otherwise the raw bytes are taken as DER.
    encoded = text.startsWith("-----BEGIN")
        ? Base64.decode(text.replaceAll("-----[^-]+-----", ""), Base64.DEFAULT)
        : out.toByteArray();
  }

  public RSAPublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
    return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
  }
}
