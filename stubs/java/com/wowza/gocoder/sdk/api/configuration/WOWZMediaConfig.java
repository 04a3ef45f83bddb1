/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.configuration;

import com.wowza.gocoder.sdk.api.geometry.WOWZSize;

public class WOWZMediaConfig {
  private WOWZSize videoFrameSize = new WOWZSize(1280, 720);

  public WOWZSize getVideoFrameSize() {
    return videoFrameSize;
  }

  public void setVideoFrameSize(WOWZSize size) {
    videoFrameSize = size;
  }
}
