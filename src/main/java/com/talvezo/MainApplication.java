/*
 * Starts the app: after NavigationApplication's own startup the payment SDK is initialized with
 * this application, and React Native gets TalvezoPackage as its one extra package.
 */
package com.talvezo;

import com.facebook.react.bridge.ReactPackage;
import com.reactnativenavigation.NavigationApplication;

import java.util.Collections;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;

public class MainApplication extends NavigationApplication {

  @Override
  public void onCreate() {
    super.onCreate();
    AppSDK.initialize(this);
  }

  @Override
  public List<ReactPackage> createAdditionalReactPackages() {
    return Collections.<ReactPackage>singletonList(new TalvezoPackage());
  }
}
