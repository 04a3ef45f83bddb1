/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the host activity, the created modules and the activity listeners; events go to the JavaScript side's listener. */
public class ReactContext extends ContextWrapper {
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private Activity currentActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter jsEventListener;

  private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
    Log.d("ReactNative", "emit " + eventName + " " + data);
    if (jsEventListener != null) {
      jsEventListener.emit(eventName, data);
    }
  };

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
    // Only the device event emitter is served here. React Native itself hands out any registered
    // JavaScript module.
    if (moduleInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JavaScript module " + moduleInterface.getName());
    }
    return (T) emitter;
  }

  /** Set by whoever plays the JavaScript side: it gets every event the modules emit. */
  public void setJSEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
    jsEventListener = listener;
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public Map<String, NativeModule> getNativeModules() {
    return nativeModules;
  }
}
