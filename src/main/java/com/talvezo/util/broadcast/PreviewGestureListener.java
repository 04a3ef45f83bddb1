package com.talvezo.util.broadcast;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wowza.gocoder.sdk.api.devices.WOWZCameraView;

/**
 * Touches on the broadcast screen's camera preview.
 */
public class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public PreviewGestureListener(Context context, WOWZCameraView cameraView) {
    }

    /**
     * Takes every touch, so the detector goes on to see the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Only onDown is overridden, so every other gesture keeps SimpleOnGestureListener's
        // default handling.
        return true;
    }
}
