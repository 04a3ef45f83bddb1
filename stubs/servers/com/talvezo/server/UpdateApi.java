/* The app server's update check, GET /v1/system/update: checks the app's encrypted headers and answers the
   versions and flags set by whoever starts it, signed with a JWT whose "token" claim is the answer's hash. */
package com.talvezo.server;

import com.google.gson.JsonObject;
import com.talvezo.utils.security.HashUtils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class UpdateApi {
  public static final int PORT = 8089;

  public String min = "2.0.0";
  public String latest = "2.1.3";
  public boolean market;
  public boolean marketUrl;
  public boolean site;
  public String linkAndroid = "https%3A%2F%2Fplay.example%2Fstore%2Fapps%2Fdetails%3Fid%3D";
  public String linkSite = "https%3A%2F%2Fsite.example%2Fdownload";
  /** The key the answer is signed with; the app trusts only jwtRS256.key.der. */
  public String signingKey = "jwtRS256.key.der";
  /** The device header of the last check, as the app sent it. */
  public JSONObject device;

  public UpdateApi register(AppServer server) {
    server.route("GET", "/v1/system/update", this::answer);
    return this;
  }

  private static MockResponse error(String message) {
    JsonObject body = new JsonObject();
    body.addProperty("error", message);
    return new MockResponse().setHeader("Connection", "close").setBody(body.toString());
  }

  private MockResponse answer(RecordedRequest request) throws Exception {
    String bundleKey = request.getHeader("Header-Key");
    String deviceKey = request.getHeader("Header-Key-Api");
    if (bundleKey == null || bundleKey.isEmpty() || deviceKey == null || deviceKey.isEmpty()) {
      return error("Missing keys");
    }
    JSONObject bundle = new JSONObject(new String(ServerKeys.decryptRsa(bundleKey), StandardCharsets.UTF_8));
    device = new JSONObject(new String(ServerKeys.decryptRsa(deviceKey), StandardCharsets.UTF_8));
    byte[] datezone = Files.readAllBytes(Paths.get("src/main/res/raw/datezone"));
    int position = bundle.getInt("position");
    if (!Arrays.equals(Arrays.copyOfRange(datezone, position, position + 32),
        Base64.getDecoder().decode(bundle.getString("key"))) || !"com.talvezo".equals(device.optString("package"))) {
      return error("Bad keys");
    }

    JsonObject response = new JsonObject();
    response.addProperty("min", min);
    response.addProperty("latest", latest);
    response.addProperty("market", market);
    response.addProperty("market_url", marketUrl);
    response.addProperty("site", site);
    response.addProperty("link_android", linkAndroid);
    response.addProperty("link_site", linkSite);
    response.addProperty("token", Jwts.builder()
        .setClaims(Collections.<String, Object>singletonMap("token", HashUtils.hash(response.toString())))
        .signWith(SignatureAlgorithm.RS256, ServerKeys.privateKey(signingKey)).compact());
    JsonObject body = new JsonObject();
    body.add("response", response);
    return new MockResponse().setHeader("Connection", "close").setBody(body.toString());
  }
}
