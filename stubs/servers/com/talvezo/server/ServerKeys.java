/* The app server's private keys (halves of the app's assets public.der and jwtRS256.key.pub): decrypts what
   DeviceCrypto encrypts and signs tokens as the server does. */
package com.talvezo.server;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerKeys {

  public static PrivateKey privateKey(String resource) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = ServerKeys.class.getResourceAsStream(resource)) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
    }
    return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(out.toByteArray()));
  }

  /** Decrypts a one-line Base64 RSA block made with public.der. */
  public static byte[] decryptRsa(String base64) throws Exception {
    Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
    cipher.init(Cipher.DECRYPT_MODE, privateKey("private.der"));
    return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
  }

  /** Decrypts DeviceCrypto.encrypt's {a: AES ciphertext, b: RSA-wrapped IV, c: RSA-wrapped AES key}. */
  public static byte[] decrypt(String a, String b, String c) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptRsa(c), "AES"), new IvParameterSpec(decryptRsa(b)));
    return cipher.doFinal(Base64.getMimeDecoder().decode(a));
  }

  /** An RS256 token with the given claims, signed with the private half of jwtRS256.key.pub. */
  public static String signJwt(Map<String, Object> claims) throws Exception {
    return Jwts.builder().setClaims(claims).signWith(SignatureAlgorithm.RS256, privateKey("jwtRS256.key.der")).compact();
  }
}
