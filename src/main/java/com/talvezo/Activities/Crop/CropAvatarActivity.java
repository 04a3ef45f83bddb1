/*
 * Downloads an image from the URL in the "image_url" extra, shows it in a crop layout, and returns
 * the crop to the caller. onCreate starts the download with this activity as listener.
 * onBitmapLoaded then either fills the layout or finishes with result code 4. The save handler
 * crops and finishes with RESULT_OK. The launching intent is reused as the result intent, so its
 * extras travel back with an added "result" or "error" entry.
 */
package com.talvezo.Activities.Crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.talvezo.R;
import com.talvezo.helpers.utils.BitmapDownloadTask;
import com.talvezo.helpers.utils.BitmapLoadListener;
import com.takusemba.cropme.CropLayout;
import com.takusemba.cropme.CropResult;
import com.takusemba.cropme.OnCropListener;

public class CropAvatarActivity extends AppCompatActivity implements BitmapLoadListener {

  private BitmapDownloadTask downloadTask = new BitmapDownloadTask();
  private CropLayout cropLayout;
  private Intent intent;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_crop_avatar);
    initCropView();
    // Set before execute below, because the task reports the loaded bitmap back only through this
    // field.
    downloadTask.listener = this;
    intent = getIntent();
    String url = intent.getStringExtra("image_url");
    downloadTask.execute(url);
  }

  private void initCropView() {
    cropLayout = (CropLayout) findViewById(R.id.crop_view);
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap) {
    // A null bitmap means the download failed, so the caller gets result code 4 and an "error"
    // extra instead of a crop.
    if (bitmap == null) {
      intent.putExtra("error", "Error on download");
      setResult(4, intent);
      finish();
    } else {
      cropLayout.setBitmap(bitmap);
    }
  }

  public void onSaveButton(View view) {
    // A crop frame lying outside the image is refused with a toast, and the activity stays open
    // for another try.
    if (cropLayout.isOffOfFrame()) {
      Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
    } else {
      cropLayout.crop(new OnCropListener() {
        @Override
        public void onSuccess(CropResult crop) {
          intent.putExtra("result", crop);
          setResult(RESULT_OK, intent);
          finish();
        }

        @Override
        public void onFailure() {
          intent.putExtra("error", "Error on crop");
          setResult(4, intent);
          finish();
        }
      });
    }
  }

  /**
   * The on-screen back button and the system back key both end with RESULT_CANCELED and error
   * "cancel", so callers can treat them alike.
   */
  public void onBackButton(View view) {
    intent.putExtra("error", "cancel");
    setResult(RESULT_CANCELED, intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    intent.putExtra("error", "cancel");
    setResult(RESULT_CANCELED, intent);
    super.onBackPressed();
  }

}
