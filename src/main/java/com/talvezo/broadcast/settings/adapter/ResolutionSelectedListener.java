/*
 * Applies a spinner pick to the session. The selected item's frame size goes into a new
 * WOWZMediaConfig, which replaces the session's camera config.
 */
package com.talvezo.broadcast.settings.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.talvezo.broadcast.session.AppSession;
import com.talvezo.broadcast.settings.adapter.item.FrameSizeItem;
import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig;

public class ResolutionSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast assumes the adapter holds FrameSizeItem entries; any other ResolutionItem
        // throws here.
        FrameSizeItem frameSizeItem = ((FrameSizeItem) adapterView.getItemAtPosition(position));
        // This is a fresh config object, so values held only by the previous config are not
        // carried over.
        WOWZMediaConfig config = new WOWZMediaConfig();
        config.setVideoFrameSize(frameSizeItem.getFrameSize());
        AppSession.getInstance().getEnvironment().getCameraSettings().setCameraConfig(config);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // NOP
    }
}
