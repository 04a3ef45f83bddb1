/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.hardware.Camera;

import com.wowza.gocoder.sdk.api.geometry.WOWZSize;

/** One of the device's two cameras: the back one (0) has a torch, the front one (1) has none. */
public class WOWZCamera {
  public static final int TORCH = 1;

  private final int id;
  private boolean torchOn;
  private Camera device;

  public WOWZCamera(int id) {
    this.id = id;
  }

  public static int getNumberOfDeviceCameras(Context context) {
    // Always 2 here; the SDK counts the device's cameras.
    return 2;
  }

  public boolean isBack() {
    return id == 0;
  }

  public boolean hasCapability(int capability) {
    return capability == TORCH && isBack();
  }

  public boolean isTorchOn() {
    return torchOn;
  }

  public void setTorchOn(boolean on) {
    torchOn = on && hasCapability(TORCH);
  }

  public WOWZSize[] getSupportedFrameSizes() {
    return new WOWZSize[] {new WOWZSize(640, 480), new WOWZSize(1280, 720), new WOWZSize(1920, 1080)};
  }

  /** The platform's camera. */
  public Object getPlatformDevice() {
    if (device == null) {
      device = Camera.open(id);
    }
    return device;
  }
}
