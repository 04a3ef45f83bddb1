/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.errors.WOWZStreamingError;
import com.wowza.gocoder.sdk.api.status.WOWZStatus;
import com.wowza.gocoder.sdk.api.status.WOWZStatusCallback;

/** A broadcast goes idle, starting, running (on a background thread, as the SDK reports), idle; each step is reported. */
public class WOWZBroadcast {
  private final WOWZStatus status = new WOWZStatus();

  public WOWZStatus getStatus() {
    return status;
  }

  public WOWZStreamingError startBroadcast(WOWZBroadcastConfig config, WOWZStatusCallback callback) {
    WOWZStreamingError error = config.validateForBroadcast();
    if (error != null) {
      status.setError(error);
      callback.onWZError(status);
      return error;
    }
    status.setState(WOWZStatus.STARTING);
    callback.onWZStatus(status);
    new Thread(() -> {
      status.setState(WOWZStatus.RUNNING);
      callback.onWZStatus(status);
    }).start();
    return null;
  }

  public void endBroadcast(WOWZStatusCallback callback) {
    status.setState(WOWZStatus.IDLE);
    callback.onWZStatus(status);
  }
}
