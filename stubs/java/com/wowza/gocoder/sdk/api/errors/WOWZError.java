/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.errors;

public class WOWZError {
  private final String description;

  public WOWZError(String description) {
    this.description = description;
  }

  public String getErrorDescription() {
    return description;
  }

  public Exception getException() {
    return new Exception(description);
  }
}
