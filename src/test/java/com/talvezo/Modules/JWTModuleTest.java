/*
 * Tests that the "JWT" native module resolves the claims of a token signed with ServerKeys.signJwt
 * and rejects a token signed with a different key. The same two claims, sub and vip, are used for
 * both cases, and results arrive through a RecordingPromise.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.server.ServerKeys;

import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JWTModuleTest {
  private JWTModule jwt;
  /**
   * Fresh per test, filled in setUp with one string claim and one boolean claim.
   */
  private final Map<String, Object> claims = new HashMap<>();
  private final RecordingPromise promise = new RecordingPromise();
  private final List<Object> results = promise.results;

  @Before
  public void setUp() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    jwt = (JWTModule) activity.getReactContext().getNativeModule("JWT");
    claims.put("sub", "user-7");
    claims.put("vip", true);
  }

  @Test
  public void parseTokenResolvesTheClaimsOfATokenSignedByTheServer() throws Exception {
    jwt.parseToken(ServerKeys.signJwt(claims), promise);

    JSONObject parsed = new JSONObject((String) results.get(0));
    // The parsed JSON must hold exactly the two claims, with vip kept as a boolean and not turned
    // into a string.
    assertEquals("user-7 true 2", parsed.getString("sub") + " " + parsed.getBoolean("vip") + " " + parsed.length());
  }

  @Test
  public void parseTokenRejectsATokenSignedWithAnotherKey() throws Exception {
    // Signs the same claims with the private.der key. The module rejects this token with a
    // JwtException, showing that it checks the signature and not only the token's shape.
    String forged = Jwts.builder().setClaims(claims)
        .signWith(SignatureAlgorithm.RS256, ServerKeys.privateKey("private.der")).compact();

    jwt.parseToken(forged, promise);

    assertTrue(results.get(0) instanceof JwtException);
  }
}
