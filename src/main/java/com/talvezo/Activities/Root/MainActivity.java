/*
 * Root activity that shows the splash screen. On Android 6.0 and below it replaces the client used
 * by React Native's networking module with one that trusts a certificate bundled as a raw
 * resource. createHttpClientBuilder sets the shared connection specs, timeouts and cookie jar.
 * createSslHttpClient adds a socket factory built from the bundled certificate and falls back to
 * the plain builder if any step throws. onCreate also installs a default uncaught-exception
 * handler that reports to Crashlytics and then hands the crash on to the handler it replaced.
 */
package com.talvezo.Activities.Root;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.talvezo.R;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.reactnativenavigation.NavigationActivity;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends NavigationActivity {

  /**
   * previous is captured when the handler is constructed, so it is whatever default handler
   * existed just before this one was installed.
   */
  class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
      // Logging the thread is guarded, so a failure there is reported on its own and cannot stop
      // the crash itself from being logged.
      try {
        Crashlytics.log(thread.toString());
      } catch (Exception error) {
        Crashlytics.logException(error);
      }
      Crashlytics.logException(exception);
      // The handler that was in place before goes on as it would have, e.g. ending the process.
      if (previous != null) {
        previous.uncaughtException(thread, exception);
      }
    }
  }

  private OkHttpClient.Builder createHttpClientBuilder() {
    // The first spec limits TLS 1.2 connections to the listed cipher suites. The list below also
    // admits COMPATIBLE_TLS for servers outside those suites, and CLEARTEXT so plain http URLs are
    // still allowed.
    ConnectionSpec mainSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
        .tlsVersions(TlsVersion.TLS_1_2)
        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
            CipherSuite.TLS_ECDHE_PSK_WITH_AES_128_CBC_SHA,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256)
        .build();
    List<ConnectionSpec> configs = new ArrayList<>();
    configs.add(mainSpec);
    configs.add(ConnectionSpec.COMPATIBLE_TLS);
    configs.add(ConnectionSpec.CLEARTEXT);

    // Each client built from this has a 7-second limit each for connect, write and read. It
    // follows redirects, including between http and https, keeps no response cache and stores
    // cookies in React's cookie jar container.
    return new OkHttpClient.Builder()
        .connectionSpecs(configs)
        .followRedirects(true)
        .followSslRedirects(true)
        .retryOnConnectionFailure(true)
        .cache(null)
        .connectTimeout(7, TimeUnit.SECONDS)
        .writeTimeout(7, TimeUnit.SECONDS)
        .readTimeout(7, TimeUnit.SECONDS)
        .cookieJar(new ReactCookieJarContainer());
  }


  private OkHttpClient createSslHttpClient() {
    OkHttpClient client;
    try {
      // The certificate is parsed with the Bouncy Castle provider. If that provider is missing,
      // this throws and the method goes to the fallback below.
      CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
      InputStream caInput = getResources().openRawResource(R.raw.datezone_com);
      Certificate ca;
      try {
        ca = cf.generateCertificate(caInput);
      } finally {
        caInput.close();
      }

      // A fresh, empty key store holding only the bundled certificate, so the trust manager built
      // from it accepts only chains that end at that certificate.
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", ca);
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);


      final TrustManager[] trustManagers = tmf.getTrustManagers();
      // OkHttp's sslSocketFactory call needs exactly one X509TrustManager, so any other result is
      // rejected here and reaches the fallback.
      if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
        throw new IllegalStateException("Unexpected default trust managers");
      }

      X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, trustManagers, null);
      SSLSocketFactory sslSocketFactory = context.getSocketFactory();
      OkHttpClient.Builder builder = createHttpClientBuilder();
      builder.sslSocketFactory(sslSocketFactory, trustManager);

      client = OkHttpClientProvider.enableTls12OnPreLollipop(builder).build();
    } catch (Exception e) {
      Crashlytics.logException(e);
      client = OkHttpClientProvider.enableTls12OnPreLollipop(createHttpClientBuilder()).build();
    }
    return client;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SplashScreen.show(this);
    super.onCreate(savedInstanceState);
    // The factory is replaced only on API 23 and below, so newer devices keep the default client.
    // The lambda runs whenever the provider asks its factory for a client, and the certificate is
    // read again each time.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
      OkHttpClientProvider.setOkHttpClientFactory(() -> this.createSslHttpClient());
    }
    // Installed once, so a recreated activity does not chain a second handler onto the first.
    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler)) {
      Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls see the latest extras rather than those that
    // started the activity.
    setIntent(intent);
  }

}
