package com.talvezo;

import android.content.pm.ApplicationInfo;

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
  public boolean isDebug() {
    return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  @Override
  public List<ReactPackage> createAdditionalReactPackages() {
    return Collections.<ReactPackage>singletonList(new TalvezoPackage());
  }
}
