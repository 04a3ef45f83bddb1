/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.geometry;

public class WOWZSize implements Comparable<WOWZSize> {
  private final int width;
  private final int height;

  public WOWZSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public int compareTo(WOWZSize other) {
    return Integer.compare(width * height, other.width * other.height);
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
