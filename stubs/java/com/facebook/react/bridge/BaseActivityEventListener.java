/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public class BaseActivityEventListener implements ActivityEventListener {
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
  }
}
