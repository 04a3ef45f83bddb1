/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
