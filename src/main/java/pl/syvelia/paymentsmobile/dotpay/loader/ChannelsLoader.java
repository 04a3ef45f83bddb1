/*
 * Loads the channel list from the PaymentManager singleton on a background thread, leaving out
 * every channel whose id matches a favorite channel, and wraps the result in an AsyncResult with
 * no error set. loadInBackground calls loadChannels, which fetches both lists and passes them to
 * filteredChannels.
 */
package pl.syvelia.paymentsmobile.dotpay.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;

public class ChannelsLoader extends GenericAsyncTaskLoader<List<Channel>, Exception> {


    public ChannelsLoader(Context context) {
        super(context);
    }

    private List<Channel> filteredChannels(List<Channel> channelsList, List<Channel> favoriteChannels) {
        // Removing from a copy keeps the loop over the original list undisturbed; with channels 1,
        // 2, 3 and favorite 2, the result is 1, 3.
        List<Channel> filteredList = new ArrayList<>(channelsList);
        for (Channel channelItem : channelsList) {
            for (Channel favoriteChannelItem : favoriteChannels) {
                if (channelItem.getId() == favoriteChannelItem.getId()) {
                    filteredList.remove(channelItem);
                }
            }
        }
        return filteredList;
    }

    private List<Channel> loadFavoriteChannels() {
        return PaymentManager.getInstance().getListOfFavoriteChannels();
    }

    public List<Channel> loadChannels(){
        return  filteredChannels(PaymentManager.getInstance().getChannels(), loadFavoriteChannels());
    }

    @Override
    public AsyncResult<List<Channel>, Exception> loadInBackground() {
        AsyncResult<List<Channel>, Exception> result = new AsyncResult<>();
        result.setData(loadChannels());
        return  result;
    }
}
