/*
 * Registers the app's native modules with React Native. createNativeModules builds eight modules,
 * each given the same application context, and returns them in a fresh list on every call.
 */
package com.talvezo;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactPackage;
import com.talvezo.Modules.CropModule;
import com.talvezo.Modules.MediaModule;
import com.talvezo.Modules.PaymentModule;
import com.talvezo.Modules.PopupMenuModule;
import com.talvezo.Modules.AuthModule;
import com.talvezo.Modules.CameraModule;
import com.talvezo.Modules.HashModule;
import com.talvezo.Modules.JWTModule;

import java.util.ArrayList;
import java.util.List;

/** The app's native modules, as React Native gets them. */
public class TalvezoPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new CropModule(reactContext));
    modules.add(new MediaModule(reactContext));
    modules.add(new PaymentModule(reactContext));
    modules.add(new PopupMenuModule(reactContext));
    modules.add(new AuthModule(reactContext));
    modules.add(new CameraModule(reactContext));
    modules.add(new HashModule(reactContext));
    modules.add(new JWTModule(reactContext));
    // Nothing is cached, so a second call makes a second set of modules rather than returning the
    // first set.
    return modules;
  }
}
