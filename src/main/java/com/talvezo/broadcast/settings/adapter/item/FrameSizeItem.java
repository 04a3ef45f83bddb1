/*
 * Spinner entry wrapping one camera frame size. Its label is the size's own toString text, and
 * getFrameSize returns the wrapped object.
 */
package com.talvezo.broadcast.settings.adapter.item;

import com.wowza.gocoder.sdk.api.geometry.WOWZSize;

public class FrameSizeItem implements ResolutionItem {
    private final WOWZSize frameSize;

    public FrameSizeItem(WOWZSize frameSize) {
        this.frameSize = frameSize;
    }

    @Override
    public String getLabel() {
        return this.frameSize.toString();
    }

    public WOWZSize getFrameSize() {
        return this.frameSize;
    }
}
