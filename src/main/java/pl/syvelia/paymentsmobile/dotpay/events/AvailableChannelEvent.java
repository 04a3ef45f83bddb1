/*
 * Result event telling whether a payment channel is available, together with the list of channels.
 */
package pl.syvelia.paymentsmobile.dotpay.events;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public class AvailableChannelEvent extends ResultEvent {
    private boolean isChannelAvailable;
    private List<Channel> mChannelList = new ArrayList<Channel>();

    public AvailableChannelEvent(boolean isChannelAvailable,
                                 List<Channel> mChannelList) {
        this.isChannelAvailable = isChannelAvailable;
        // Stores the caller's list object in place of the default empty list, so passing null
        // makes getChannelList return null.
        this.mChannelList = mChannelList;
    }

    public List<Channel> getChannelList() {
        return mChannelList;
    }

    public boolean isChannelAvailable() {
        return isChannelAvailable;
    }

    public void setChannelList(List<Channel> mChannelList) {
        this.mChannelList = mChannelList;
    }
}
