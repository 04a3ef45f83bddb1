/* Stand-in for react-native-splash-screen: on a device it covers the activity until JavaScript has loaded; here nothing loads, so it only notes the call. */
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.util.Log;

public class SplashScreen {
  public static void show(Activity activity) {
    Log.d("SplashScreen", "show " + activity.getClass().getSimpleName());
  }
}
