/* Stand-in for the CropMe library, which can't be had here: a small working replacement written from the app's calls. */
package com.takusemba.cropme;

public interface OnCropListener {
  void onSuccess(CropResult result);

  void onFailure();
}
