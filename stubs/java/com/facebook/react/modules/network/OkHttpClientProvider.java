/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** Gives React Native's networking its OkHttp client, made by the factory the app installs. */
public class OkHttpClientProvider {
  private static OkHttpClientFactory factory;

  public static void setOkHttpClientFactory(OkHttpClientFactory newFactory) {
    factory = newFactory;
  }

  /** TLS 1.2 is on by default on the Android versions this stand-in serves. */
  public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
    return builder;
  }
}
