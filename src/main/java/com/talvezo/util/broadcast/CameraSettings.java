/*
 * Holds a media configuration and a focus mode and reports changes to both as java.beans property
 * change events; the setters return the instance so calls can be chained.
 */
package com.talvezo.util.broadcast;

import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class CameraSettings {
  private WOWZMediaConfig cameraConfig;

  /**
   * PropertyChangeSupport fires only when old and new values differ, so setFocusMode(4) on a fresh
   * instance, whose focusMode starts at 4, notifies no listener.
   */
  private PropertyChangeSupport changeSupport;
  private final String fileName;
  private int focusMode = 4;
  /**
   * Nothing in this class changes frameRate, so getFrameRate returns 10.
   */
  private int frameRate = 10;

  public CameraSettings(String name) {
    cameraConfig = new WOWZMediaConfig();
    fileName = name;
    changeSupport = new PropertyChangeSupport(this);
  }

  public CameraSettings setFocusMode(int mode) {
    int oldValue = focusMode;

    focusMode = mode;
    changeSupport.firePropertyChange("focusMode", oldValue, mode);

    return this;
  }

  public WOWZMediaConfig getCameraConfig() {
    return cameraConfig;
  }

  public CameraSettings setCameraConfig(WOWZMediaConfig config) {
    WOWZMediaConfig oldValue = cameraConfig;

    cameraConfig = config;
    changeSupport.firePropertyChange("cameraConfig", oldValue, config);

    return this;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  public int getFrameRate() {
    return frameRate;
  }
}
