/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api;

import android.content.Context;

import com.wowza.gocoder.sdk.api.errors.WOWZError;

/** The licence check: no licence can be verified here, so init always refuses. */
public class WowzaGoCoder {
  private static WOWZError lastError;

  public static WowzaGoCoder init(Context context, String licenseKey) {
    lastError = new WOWZError("The licence key " + (licenseKey == null || licenseKey.isEmpty() ? "is missing" : "was refused"));
    return null;
  }

  public static WOWZError getLastError() {
    return lastError;
  }
}
