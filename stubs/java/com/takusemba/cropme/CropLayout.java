/* Stand-in for the CropMe library, which can't be had here: a small working replacement written from the app's calls. */
package com.takusemba.cropme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a bitmap under a square frame; dragging moves it and pinching scales it. The crop is what the
 * frame covers, at the frame's size, saved as a PNG in the cache directory.
 */
public class CropLayout extends FrameLayout {
  /**
   * The frame is always a square at 80% of the view's shorter side, and the attributes go only to
   * FrameLayout, whereas CropMe takes the frame's width, height and shape from its own XML
   * attributes.
   */
  private static final float FRAME_RATIO = 0.8f;

  private final Paint shade = new Paint();
  private final Paint border = new Paint();
  private final ScaleGestureDetector scaleDetector;
  private Bitmap bitmap;
  /** Scale, 1 when the bitmap's shorter side fills the frame, and shift of its centre, in frame sizes. */
  private float zoom = 1f;
  private float shiftX;
  private float shiftY;
  private float lastX;
  private float lastY;

  public CropLayout(Context context) {
    this(context, null);
  }

  public CropLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWillNotDraw(false);
    shade.setColor(0x99000000);
    border.setColor(Color.WHITE);
    border.setStyle(Paint.Style.STROKE);
    border.setStrokeWidth(2f);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        // Zoom has no bounds here, so pinching can shrink or grow the image without limit, unlike
        // CropMe, which caps the scale at its max-scale attribute.
        zoom *= detector.getScaleFactor();
        invalidate();
        return true;
      }
    });
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    zoom = 1f;
    shiftX = 0f;
    shiftY = 0f;
    invalidate();
  }

  /** True when the frame is not wholly covered by the bitmap. */
  public boolean isOffOfFrame() {
    if (bitmap == null) {
      return true;
    }
    float shorter = Math.min(bitmap.getWidth(), bitmap.getHeight());
    float halfWidth = zoom * bitmap.getWidth() / shorter / 2f;
    float halfHeight = zoom * bitmap.getHeight() / shorter / 2f;
    return Math.abs(shiftX) > halfWidth - 0.5f + 1e-4f || Math.abs(shiftY) > halfHeight - 0.5f + 1e-4f;
  }

  public void crop(OnCropListener listener) {
    RectF frame = frame();
    try {
      Bitmap cropped = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(cropped);
      canvas.translate(-frame.left, -frame.top);
      canvas.drawBitmap(bitmap, imageMatrix(), null);
      File file = new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
      try (OutputStream out = new FileOutputStream(file)) {
        cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      listener.onSuccess(new CropResult(file.getPath(), cropped.getWidth(), cropped.getHeight()));
    } catch (IOException | RuntimeException e) {
      listener.onFailure();
    }
  }

  private RectF frame() {
    float size = FRAME_RATIO * Math.min(getWidth(), getHeight());
    float left = (getWidth() - size) / 2f;
    float top = (getHeight() - size) / 2f;
    return new RectF(left, top, left + size, top + size);
  }

  private Matrix imageMatrix() {
    float size = frame().width();
    float scale = zoom * size / Math.min(bitmap.getWidth(), bitmap.getHeight());
    Matrix matrix = new Matrix();
    matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
    matrix.postScale(scale, scale);
    matrix.postTranslate(getWidth() / 2f + shiftX * size, getHeight() / 2f + shiftY * size);
    return matrix;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, imageMatrix(), null);
    }
    RectF frame = frame();
    Path outside = new Path();
    outside.setFillType(Path.FillType.EVEN_ODD);
    outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
    outside.addRect(frame, Path.Direction.CW);
    canvas.drawPath(outside, shade);
    canvas.drawRect(frame, border);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    scaleDetector.onTouchEvent(event);
    float size = frame().width();
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && size > 0) {
      shiftX += (event.getX() - lastX) / size;
      shiftY += (event.getY() - lastY) / size;
      invalidate();
    }
    lastX = event.getX();
    lastY = event.getY();
    return true;
  }
}
