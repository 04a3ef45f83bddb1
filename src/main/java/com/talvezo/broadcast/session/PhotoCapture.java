package com.talvezo.broadcast.session;

import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.talvezo.Activities.Camera.Broadcast.BroadcastActivity;
import com.talvezo.network.multipart.UploadRequest;
import com.talvezo.network.multipart.UploadTask;

/**
 * Takes a picture with the camera the broadcast uses and uploads it as the broadcast's photo.
 */
public class PhotoCapture {
    private final Camera camera;

    public PhotoCapture(BroadcastActivity activity, Object platformDevice) {
        // The device object must be an android.hardware.Camera; any other type throws
        // ClassCastException here.
        camera = (Camera) platformDevice;
    }

    public void takePhoto() {
        camera.takePicture(null, null, this::upload);
    }

    /**
     * Runs as the JPEG callback. It reads AppSession.getInstance, so a current session must exist
     * by the time the picture arrives.
     */
    private void upload(byte[] jpeg, Camera device) {
        // Taking a picture stops the preview.
        device.startPreview();
        AppSession session = AppSession.getInstance();
        UploadRequest request = new UploadRequest(session.getBroadcastSettings().getPhotoUploadHost());
        request.setBearerToken(session.getBearer());
        request.putBitmap("photo", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        new UploadTask().execute(request);
    }
}
