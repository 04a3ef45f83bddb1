/* Stand-in for React Native, which runs only on a device with its JavaScript engine: the host's part the app calls, no more. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements ReadableArray {
  /**
   * Holds only maps, unlike React Native's arrays.
   */
  private final List<ReadableMap> maps = new ArrayList<>();

  public void pushMap(ReadableMap map) {
    maps.add(map);
  }

  @Override
  public int size() {
    return maps.size();
  }

  @Override
  public ReadableMap getMap(int index) {
    return maps.get(index);
  }

  @Override
  public String toString() {
    return maps.toString();
  }
}
