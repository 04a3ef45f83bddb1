/* Stand-in for react-native-navigation, which hosts React Native on a device: it creates the app's modules and passes activity results on. */
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.bridge.ReactPackage;

import java.util.List;

public abstract class NavigationApplication extends Application {
  public abstract List<ReactPackage> createAdditionalReactPackages();
}
