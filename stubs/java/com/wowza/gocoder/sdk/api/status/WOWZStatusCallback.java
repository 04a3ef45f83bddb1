/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.status;

public interface WOWZStatusCallback {
  void onWZStatus(WOWZStatus status);

  void onWZError(WOWZStatus status);
}
