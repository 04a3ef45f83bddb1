/*
 * Turns the result of the crop activity into one "onCropAvatar" event for the React Native
 * JavaScript side. Results for other request codes are ignored. On success the event map holds
 * only "result", the crop result as a JSON string. Otherwise it holds "code" and "message": code 1
 * for a cancel, code 2 for a missing or unreadable result or an unknown result code, and code 3
 * for any other exception.
 */
package com.talvezo.crop;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.talvezo.Modules.CropModule;
import com.takusemba.cropme.CropResult;

import org.json.JSONException;

public class CropResultListener extends BaseActivityEventListener {
    private ReactApplicationContext reactContext;

    public CropResultListener(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only results for request code CROP_IMAGE are handled; every other result is ignored.
        if (requestCode != CropModule.CROP_IMAGE) {
            return;
        }

        // Filled in by whichever branch runs; sent once at the end.
        WritableMap out = Arguments.createMap();

        try {
            String message;

            if (data != null) {
                // A cancel that still carries an intent reports the intent's "error" extra as the
                // message, with code 1.
                if (resultCode == Activity.RESULT_CANCELED) {
                    out.putInt("code", 1);
                    message = data.getStringExtra("error");
                    out.putString("message", message);
                } else if (resultCode == Activity.RESULT_OK) {
                    CropResult cropResult = null;

                    try {
                        // getExtras() may return null
                        cropResult = (CropResult) data.getExtras().getSerializable("result");
                    } catch (NullPointerException e) {
                        // Values put here do not survive. cropResult stays null, so the branch
                        // below overwrites both keys, and a null extras bundle ends as code 2 with
                        // "CropResult == null".
                        out.putInt("code", 1);
                        out.putString("message", e.getMessage());
                    }

                    if (cropResult == null) {
                        out.putInt("code", 2);
                        message = "CropResult == null";
                        out.putString("message", message);
                    } else {
                        try {
                            out.putString("result", cropResult.getJSON());
                        } catch (JSONException e) {
                            out.putInt("code", 2);
                            message = "CropResult.getJSON() = " + e.getMessage();
                            out.putString("message", message);
                        }
                    }
                } else {
                    out.putInt("code", 2);
                    message = data.getStringExtra("error");
                    out.putString("message", message);
                }
            } else {
                // No intent at all is reported as a plain cancel: code 1, message "cancel".
                out.putInt("code", 1);
                message = "cancel";
                out.putString("message", message);
            }
        } catch (Exception e) {
            e.printStackTrace();

            out.putInt("code", 3);
            out.putString("message", "CropActivityEventListener: " + e.getMessage());
        }

        // Emitted on every path that passed the request-code check, including failures, so the
        // JavaScript listener gets exactly one event per crop result.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onCropAvatar", out);
    }
}
