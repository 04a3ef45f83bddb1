/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.devices;

public class WOWZAudioDevice {
  private boolean audioPaused;

  public boolean isAudioPaused() {
    return audioPaused;
  }

  public void setAudioPaused(boolean paused) {
    audioPaused = paused;
  }
}
