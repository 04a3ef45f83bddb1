package com.talvezo.broadcast.session;

import com.talvezo.util.broadcast.CameraSettings;

/**
 * The stream's credentials and the back and front cameras' settings, one of which is current.
 */
public class EnvironmentSelector {
    /**
     * The streaming SDK's licence key. None is issued for this build, so the SDK refuses to start.
     */
    private static final String API_KEY = "";
    private static final String APP_NAME = "talvezo";
    private static final String PASSWORD = "talvezo";

    private final CameraSettings backEndpoint = new CameraSettings("back");
    private final CameraSettings frontEndpoint = new CameraSettings("front");
    /**
     * Starts on the back camera. Both CameraSettings objects live as long as the selector, so
     * switching keeps each camera's settings.
     */
    private boolean useBackEndpoint = true;

    public String getApiKey() {
        return API_KEY;
    }

    public String getAppName() {
        return APP_NAME;
    }

    public String getPassword() {
        return PASSWORD;
    }

    public CameraSettings getBackEndpoint() {
        return backEndpoint;
    }

    public CameraSettings getFrontEndpoint() {
        return frontEndpoint;
    }

    public void setUseBackEndpoint(boolean useBack) {
        useBackEndpoint = useBack;
    }

    /**
     * Returns the same object each time, so changes made to it persist across switches.
     */
    public CameraSettings getCameraSettings() {
        return useBackEndpoint ? backEndpoint : frontEndpoint;
    }
}
