/*
 * Tests the "Hash" native module through a RecordingPromise, whose results list collects each
 * resolved value or rejection in call order. The digest, comparison and Base64 tests check exact
 * outputs. checkAppSignature and createHashApi return RSA-encrypted text, which is opened with
 * ServerKeys.decryptRsa. That text is compared with values computed here from the package
 * signature or from the raw datezone resource.
 */
package com.talvezo.Modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.talvezo.Activities.Root.MainActivity;
import com.talvezo.R;
import com.talvezo.server.ServerKeys;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashModuleTest {
  private MainActivity activity;
  private HashModule hash;
  private final RecordingPromise promise = new RecordingPromise();
  /**
   * This is the same list the promise fills, so several calls in one test append to it in order.
   */
  private final List<Object> results = promise.results;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    hash = (HashModule) activity.getReactContext().getNativeModule("Hash");
  }

  @Test
  public void sha1AndMd5GiveLowerCaseHexDigests() {
    hash.sha1("abc", promise);
    hash.md5("abc", promise);

    // Both digests come back as lower-case hex strings of 40 and 32 characters.
    assertEquals(Arrays.asList("a9993e364706816aba3e25717850c26c9cd0d89d", "9098b617171e5464c43a69093fed6963"), results);
  }

  @Test
  public void hashEqualComparesWithTheNamedMethodAndRejectsOthers() {
    hash.hashEqual("abc", "9098b617171e5464c43a69093fed6963", "md5", promise);
    hash.hashEqual("abc", "9098b617171e5464c43a69093fed6963", "sha1", promise);
    // The method name is matched case-sensitively: "SHA1" is rejected with
    // NoSuchAlgorithmException instead of resolving a boolean.
    hash.hashEqual("abc", "a9993e364706816aba3e25717850c26c9cd0d89d", "SHA1", promise);

    // An MD5 digest compared under sha1 gives false rather than an error.
    assertEquals(Arrays.asList(true, false), results.subList(0, 2));
    assertTrue(results.get(2) instanceof NoSuchAlgorithmException);
  }

  @Test
  public void base64RoundTrips() {
    hash.base64Encode("live chat, 24/7?", promise);
    hash.base64Decode((String) results.get(0), promise);

    // The encoded form ends with a newline, and decoding that exact text gives back the original
    // string.
    assertEquals(Arrays.asList("bGl2ZSBjaGF0LCAyNC83Pw==\n", "live chat, 24/7?"), results);
  }

  @Test
  public void checkAppSignatureSendsTheCertificateDigestEncrypted() throws Exception {
    Signature certificate = new Signature(new byte[]{3, 1, 4, 1, 5, 9, 2, 6});
    // Installs an 8-byte certificate as the package's only signature in Robolectric's package
    // manager.
    shadowOf(activity.getPackageManager())
        .getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{certificate};

    hash.checkAppSignature(promise);

    // The decrypted payload must be the raw SHA-256 digest of the certificate bytes.
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray()),
        ServerKeys.decryptRsa((String) results.get(0)));
  }

  @Test
  public void createHashApiSendsTheDatezoneSliceAtItsPosition() throws Exception {
    ByteArrayOutputStream datezone = new ByteArrayOutputStream();
    try (InputStream in = activity.getResources().openRawResource(R.raw.datezone)) {
      // Copies the whole raw resource so any slice of it can be checked.
      for (int b; (b = in.read()) != -1; ) {
        datezone.write(b);
      }
    }

    hash.createHashApi(promise);

    JSONObject sent = new JSONObject(new String(ServerKeys.decryptRsa((String) results.get(0)), StandardCharsets.UTF_8));
    int position = sent.getInt("position");
    // The key must be the 32 resource bytes starting at the reported position. For example,
    // position 100 means bytes 100 through 131.
    assertArrayEquals(Arrays.copyOfRange(datezone.toByteArray(), position, position + 32),
        Base64.getDecoder().decode(sent.getString("key")));
    assertTrue(sent.getLong("_time") > 0);
  }
}
