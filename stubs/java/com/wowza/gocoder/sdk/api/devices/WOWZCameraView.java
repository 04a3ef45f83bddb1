/* Stand-in for the Wowza GoCoder streaming SDK, which streams from a device camera and needs a licence: a plain device and broadcast, no streaming. */
package com.wowza.gocoder.sdk.api.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The camera preview: a plain view that holds the active camera. */
public class WOWZCameraView extends View {
  private final WOWZCamera[] cameras = {new WOWZCamera(0), new WOWZCamera(1)};
  private int active;
  private boolean previewing;
  private boolean previewPaused;

  public WOWZCameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WOWZCamera getCamera() {
    return cameras[active];
  }

  public void switchCamera() {
    cameras[active].setTorchOn(false);
    active = 1 - active;
  }

  public void startPreview() {
    // Only sets a flag; the SDK starts the camera preview.
    previewing = true;
  }

  public void onPause() {
    previewPaused = previewing;
  }

  public void onResume() {
    previewPaused = false;
  }

  public boolean isPreviewPaused() {
    return previewPaused;
  }
}
