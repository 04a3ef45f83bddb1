/* Stand-in for the CropMe library, which can't be had here: a small working replacement written from the app's calls. */
package com.takusemba.cropme;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A cropped image saved as a PNG file. */
public class CropResult implements Serializable {
  private final String path;
  private final int width;
  private final int height;

  CropResult(String path, int width, int height) {
    this.path = path;
    this.width = width;
    this.height = height;
  }

  /** {"path", "width", "height"} of the saved image. */
  public String getJSON() throws JSONException {
    return new JSONObject().put("path", path).put("width", width).put("height", height).toString();
  }
}
