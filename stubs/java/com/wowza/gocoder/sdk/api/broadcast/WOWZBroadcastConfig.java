/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WOWZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WOWZCameraView;
import com.wowza.gocoder.sdk.api.errors.WOWZStreamingError;

public class WOWZBroadcastConfig extends WOWZMediaConfig {
  private String hostAddress;
  private int portNumber;
  private String applicationName;
  private String streamName;
  private String username;
  private String password;
  private WOWZCameraView videoBroadcaster;
  private WOWZAudioDevice audioBroadcaster;

  public void setHostAddress(String hostAddress) { this.hostAddress = hostAddress; }
  public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
  public void setApplicationName(String applicationName) { this.applicationName = applicationName; }
  public void setStreamName(String streamName) { this.streamName = streamName; }
  public void setUsername(String username) { this.username = username; }
  public void setPassword(String password) { this.password = password; }
  public void setVideoBroadcaster(WOWZCameraView view) { videoBroadcaster = view; }
  public void setAudioBroadcaster(WOWZAudioDevice device) { audioBroadcaster = device; }

  /** Takes over the media settings of the given config. */
  public void set(WOWZMediaConfig config) {
    setVideoFrameSize(config.getVideoFrameSize());
  }

  /** Null when the config can be broadcast, else what is missing. */
  public WOWZStreamingError validateForBroadcast() {
    if (isEmpty(hostAddress)) return new WOWZStreamingError("No host address");
    if (portNumber <= 0 || portNumber > 65535) return new WOWZStreamingError("Invalid port number " + portNumber);
    if (isEmpty(applicationName)) return new WOWZStreamingError("No application name");
    if (isEmpty(streamName)) return new WOWZStreamingError("No stream name");
    if (videoBroadcaster == null && audioBroadcaster == null) return new WOWZStreamingError("No video or audio source");
    return null;
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
