/* Stand-in for react-native-navigation, which hosts React Native on a device: it creates the app's modules and passes activity results on. */
package com.reactnativenavigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactPackage;

public class NavigationActivity extends AppCompatActivity {
  private ReactApplicationContext reactContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each onCreate makes a new context and new modules, which are lost when the activity is
    // recreated; react-native-navigation keeps its React instance in the application.
    reactContext = new ReactApplicationContext(this);
    reactContext.setCurrentActivity(this);
    for (ReactPackage reactPackage : ((NavigationApplication) getApplication()).createAdditionalReactPackages()) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    reactContext.setCurrentActivity(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    reactContext.onActivityResult(this, requestCode, resultCode, data);
  }

  public ReactApplicationContext getReactContext() {
    return reactContext;
  }
}
