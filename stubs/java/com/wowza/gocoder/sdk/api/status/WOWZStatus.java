/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.status;

import com.wowza.gocoder.sdk.api.errors.WOWZError;

public class WOWZStatus {
  public static final int IDLE = 0;
  public static final int STARTING = 1;
  public static final int READY = 2;
  public static final int RUNNING = 3;

  private volatile int state = IDLE;
  private WOWZError lastError;

  public void setState(int state) {
    this.state = state;
  }

  public void setError(WOWZError error) {
    lastError = error;
  }

  public WOWZError getLastError() {
    return lastError;
  }

  public boolean isIdle() { return state == IDLE; }
  public boolean isStarting() { return state == STARTING; }
  public boolean isReady() { return state == READY; }
  public boolean isRunning() { return state == RUNNING; }
}
