/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.modules.network;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** The cookie jar the app's HTTP client is built with; no jar is set behind it here, so it keeps no cookies. */
public class ReactCookieJarContainer implements CookieJar {
  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    return Collections.<Cookie>emptyList();
  }
}
