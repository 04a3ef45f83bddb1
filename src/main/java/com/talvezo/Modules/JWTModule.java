/*
 * Verifies a JWT from JavaScript and returns its claims. parseToken builds a new PublicKeyLoader
 * for PUBLIC_KEY_NAME on every call and checks the token's signature with the RSA public key it
 * yields. getResult then copies the claims into a JSON object, and that object's text resolves the
 * promise. Any of the listed exceptions rejects the promise with the exception itself.
 */
package com.talvezo.Modules;

import android.content.Context;

import com.talvezo.utils.security.PublicKeyLoader;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = JWTModule.MODULE_NAME)
public class JWTModule extends ReactContextBaseJavaModule {
  public static final String MODULE_NAME = "JWT";
  public static final String PUBLIC_KEY_NAME = "jwtRS256.key.pub";
  private Context context;

  public JWTModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
  }

  @Override
  public String getName() {
    return MODULE_NAME;
  }

  private String getResult(Claims claims) throws JSONException {

    JSONObject object = new JSONObject();

    // Empty claims skip the loop and yield "{}".
    if (!claims.isEmpty()) {
      for (Map.Entry<String, Object> entry: claims.entrySet()) {
        object.put(entry.getKey(), entry.getValue());
      }
    }

    return object.toString();
  }

  @ReactMethod
  public void parseToken(String token, Promise promise) {
    try {
      PublicKeyLoader publicKeyLoader = new PublicKeyLoader(this.context, PUBLIC_KEY_NAME);
      RSAPublicKey publicKey = publicKeyLoader.getPublicKey();

      // parseClaimsJws throws a JwtException subclass for tokens that are malformed, unsigned,
      // wrongly signed or expired, and the catch below turns that into a rejection.
      Jws<Claims> jws = Jwts.parser().setSigningKey(publicKey).parseClaimsJws(token);
      Claims body = jws.getBody();

      String result = getResult(body);

      promise.resolve(result);
    } catch (JwtException | JSONException | NoSuchAlgorithmException | IOException | InvalidKeySpecException e) {
      promise.reject(e);
    }

  }

}
