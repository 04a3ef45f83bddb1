/*
 * Runs UploadRequests on an AsyncTask background thread, one after another, and returns only the
 * response of the last request that finished. An IOException ends the loop and skips the requests
 * after it. The result is then the last completed response, or null if none completed.
 */
package com.talvezo.network.multipart;

import android.os.AsyncTask;

import java.io.IOException;

public class UploadTask extends AsyncTask<UploadRequest, Void, MultipartConnection.Response> {
    @Override
    protected MultipartConnection.Response doInBackground(UploadRequest... uploadRequests) {
        return uploadAll(uploadRequests);
    }

    protected MultipartConnection.Response uploadAll(UploadRequest... requests) {
        MultipartConnection.Response response = null;

        try {
            for (int i = 0; i < requests.length; i++) {
                response = requests[i].execute();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
