/*
 * Lists the user's saved payment methods and the available payment channels, and starts a payment
 * or a card registration from whichever one the user picks. Two loaders fetch the data on each
 * resume. Saved methods go to the presenter to be filtered and come back through
 * showFavoritePaymentMethods. Channels go straight into a grid that sits inside the list's footer.
 * Saved entries can be swiped away, which asks the presenter to remove them and offers an undo
 * snackbar; the presenter and EventBus drive the rest through the View callbacks, and the bus is
 * registered only between onStart and onStop.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.activity.CreditCardRegistrationActivity;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentMethodsActivity;
import pl.syvelia.paymentsmobile.dotpay.adapter.ChannelAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.FavoritePaymentMethodsAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.OnChannelClickListener;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.ChannelInflater;
import pl.syvelia.paymentsmobile.dotpay.events.OnCreditCardListener;
import pl.syvelia.paymentsmobile.dotpay.events.RemoveEvent;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.listener.SwipeDismissListViewTouchListener;
import pl.syvelia.paymentsmobile.dotpay.loader.AsyncResult;
import pl.syvelia.paymentsmobile.dotpay.loader.ChannelsLoader;
import pl.syvelia.paymentsmobile.dotpay.loader.PaymentsMethodsLoader;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Channel;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.presenter.PaymentMethodPresenter;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.NetworkUtil;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;
import pl.syvelia.paymentsmobile.dotpay.view.ExpandableHeightGridView;

public class PaymentMethodsFragment extends BaseFragment implements PaymentMethodsActivity.Callbacks, PaymentMethodPresenter.View {

    /**
     * Loader ids on the activity's loader manager; each id is bound to its own callbacks in
     * showChannels and showFavoritePaymentMethods, so the two values must differ.
     */
    private static final int PAYMENT_METHOD_LOADER = 1;

    private static final int CHANNEL_LOADER = 2;

    /**
     * Holds a copy of the last loaded method list; several methods take a parameter with the same
     * name, which shadows this field inside them.
     */
    List<PaymentMethod> paymentMethodList = new ArrayList<>();

    List<Channel> channelList = new ArrayList<>();

    private FavoritePaymentMethodsAdapter favoritePaymentMethodsAdapter;

    private ChannelAdapter channelAdapter;

    PaymentMethodPresenter presenter;

    ListView listView;

    TextView mChannelLabel;

    TextView mFavoritePaymentMethodLabel;

    ExpandableHeightGridView gridView;

    SwipeDismissListViewTouchListener touchListener;

    LinearLayout channelMainContainer;

    /**
     * Handles channel taps in the grid. A disabled channel only shows its disable message. An
     * offline channel asks for confirmation first. Any other channel is marked as a CHANNEL method
     * and opens the payment form at once.
     */
    OnChannelClickListener onChannelClickListener = new OnChannelClickListener() {
        @Override
        public void showUserView(Channel channel) {
            if(channel.isDisable()){
                Toast.makeText(getContext(), channel.getDisable_message(),Toast.LENGTH_SHORT).show();
            }
            else if(channel.is_not_online()){
                createSimpleOkErrorDialog(channel);
            }else {
                channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
                PaymentManager.getInstance().initialPaymentForm(getActivity(), channel);
            }
        }
    };

    /**
     * Handles a pick from the saved list. A card needs a live connection, because the presenter
     * checks its availability before paying. A saved channel is stored on the payment model and
     * opens the form directly. Any other type falls through the switch with no action.
     */
    OnCreditCardListener onCreditCardListener = new OnCreditCardListener() {
        @Override
        public void selectPaymentMethod(PaymentMethod paymentMethod) {
            PaymentMethod.PaymentMethodType paymentType = paymentMethod.getPaymentMethodType();
            switch (paymentType) {
                case CARD:
                    if (NetworkUtil.isNetworkConnected(getActivity())) {
                        presenter.checkPaymentCardAvailability(paymentMethod);
                    } else {
                        showNetworkError(mActivity.getString(R.string.dpsdk_error_connection_message));
                    }
                    break;
                case CHANNEL:
                    initPaymentFormWithSelectedChannel(paymentMethod);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapters start empty so that onCreateView can attach them before any loader has
        // delivered data.
        favoritePaymentMethodsAdapter = new FavoritePaymentMethodsAdapter(getActivity(), 0, new ArrayList<PaymentMethod>(0));
        channelAdapter = new ChannelAdapter(new ChannelInflater(LayoutInflater.from(getContext()),
                onChannelClickListener, getContext()), getContext(), new ArrayList<Channel>());
        presenter = new PaymentMethodPresenter();
        // The presenter gets this fragment as its view here, before any loader result or click can
        // call into it.
        presenter.takeView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dpsdk_fragment_channel, container, false);
        // initView must run first: it assigns listView, which both the swipe listener and the
        // header and footer setup use.
        initView(rootView);
        addGridViewAsListViewHeader();
        setViewStyle(getActivity());
        return rootView;
    }

    /**
     * The channel grid lives in the footer view, below the saved methods, so both scroll as one
     * list. The footer is inflated first because initPaymentMethodView and initChannelView both
     * need it.
     */
    private void addGridViewAsListViewHeader() {
        View footer = initFooterView();
        View header = initHeaderView();
        initPaymentMethodView(footer, header);
        initChannelView(footer);
    }

    /**
     * Every position the swipe listener reports may be dismissed, and the dismissed positions go
     * to dismissPaymentMethod. The credit card listener is handed to the touch listener as well.
     */
    private void initSwipeDismissListener() {
        touchListener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reversedPositions) {
                dismissPaymentMethod(reversedPositions);
            }
        }, onCreditCardListener);
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        initSwipeDismissListener();
        listView.setOnTouchListener(touchListener);
        // The same listener object receives both the touch events and the scroll events of the
        // list.
        listView.setOnScrollListener(touchListener.makeScrollListener());
        channelMainContainer = (LinearLayout) view.findViewById(R.id.channelMainContainer);
    }

    @Override
    public void onBackPressedCallback() {
    }

    @Override
    public void setProgressIndicator(boolean active) {

    }

    /**
     * Builds the undo action for a removed card; tapping it passes the card back to
     * presenter.changeCreditCardRemoveStatus.
     */
    private View.OnClickListener initPaymentCardInfoRemoveAction(final PaymentCardInfo paymentCardInfo) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.changeCreditCardRemoveStatus(paymentCardInfo);
            }
        };
        return listener;
    }

    /**
     * Positions are ListView positions, where the single header takes position 0, so the adapter
     * index is position - 1; for example, list position 3 is adapter item 2. Items are removed one
     * at a time, so lower indices stay valid only if positions arrive highest first. Items that
     * are neither a card nor a channel stay in place. The adapter is refreshed once, after the
     * loop.
     */
    private void dismissPaymentMethod(int[] reversedPositions) {
        for (int position : reversedPositions) {
            if (favoritePaymentMethodsAdapter.getItem(position - 1) instanceof PaymentCardInfo) {
                dismissPaymentCardInfo(position);
            } else if (favoritePaymentMethodsAdapter.getItem(position - 1) instanceof Channel) {
                dismissChannel(position);
            }
        }
        favoritePaymentMethodsAdapter.notifyDataSetChanged();
    }

    private void dismissChannel(int position) {
        // The item is read before removal so the presenter receives the channel; the remove call
        // then looks up the same index again.
        Channel channel = (Channel) favoritePaymentMethodsAdapter.getItem(position - 1);
        presenter.removeFavoriteChannel(channel);
        favoritePaymentMethodsAdapter.remove(favoritePaymentMethodsAdapter.getItem(position - 1));
    }

    private void dismissPaymentCardInfo(int position) {
        PaymentCardInfo paymentCardInfo = (PaymentCardInfo) favoritePaymentMethodsAdapter.getItem(position - 1);
        presenter.removeFavoriteCreditCard(paymentCardInfo);
        favoritePaymentMethodsAdapter.remove(favoritePaymentMethodsAdapter.getItem(position - 1));
    }

    private void initChannelView(View view) {
        gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
        gridView.setExpanded(true);
        gridView.setAdapter(channelAdapter);
    }

    /**
     * Header and footer are added before setAdapter, which ListView requires on older Android
     * versions. The header is added as not selectable, and setSelectionAfterHeaderView points the
     * initial selection past it.
     */
    private void initPaymentMethodView(View view, View header) {
        listView.invalidate();
        listView.setSelectionAfterHeaderView();
        listView.addHeaderView(header, null, false);
        listView.addFooterView(view);
        listView.setAdapter(favoritePaymentMethodsAdapter);
        favoritePaymentMethodsAdapter.notifyDataSetChanged();
    }

    /**
     * Inflated with no parent because the list adopts it as a header. Clickable and enabled are
     * turned off so that it does not react like a row.
     */
    private View initHeaderView() {
        View header = getActivity().getLayoutInflater().inflate(R.layout.view_header, null);
        mFavoritePaymentMethodLabel = (TextView) header.findViewById(R.id.favoriteLabelTv);
        header.setClickable(false);
        header.setEnabled(false);
        return header;
    }

    /**
     * Holds the channel label and the grid; like the header, it is made non-clickable.
     */
    private View initFooterView() {
        View footer = getActivity().getLayoutInflater().inflate(R.layout.view_grid_footer, null);
        mChannelLabel = (TextView) footer.findViewById(R.id.channelLabelTv);
        footer.setClickable(false);
        footer.setEnabled(false);
        return footer;
    }

    @Override
    public void showChannels() {
        // initLoader reuses an existing loader with this id, so on later resumes the cached result
        // is delivered again instead of a new load starting.
        getActivity().getSupportLoaderManager().initLoader(CHANNEL_LOADER, null, channelsLoaderLoader);
    }

    @Override
    public void showFavoritePaymentMethods() {
        getActivity().getSupportLoaderManager().initLoader(PAYMENT_METHOD_LOADER, null, paymentMethodLoader);
    }

    @Override
    public void showRemoveChannelCancellationMessage(Channel channel) {
        // The undo action adds the channel back as a favorite through the presenter.
        DialogFactory.createSnackBarWithAction(channelMainContainer,
                getString(R.string.dpsdk_payment_method_cancellation),
                getString(R.string.dpsdk_undo),
                initChannelRemoveAction(channel));
    }

    @Override
    public void showRemoveCreditCardCancellationMessage(PaymentCardInfo paymentCardInfo) {
        DialogFactory.createSnackBarWithAction(channelMainContainer,
                getString(R.string.dpsdk_payment_method_cancellation),
                getString(R.string.dpsdk_undo), initPaymentCardInfoRemoveAction(paymentCardInfo));
    }

    private View.OnClickListener initChannelRemoveAction(final Channel channel) {
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addFavoriteChannel(channel);
            }
        };
        return listener;
    }

    /**
     * Loaded methods are not shown directly: a copy goes to
     * presenter.filterFavoritePaymentMethods, which reports back through
     * showFavoritePaymentMethods(List).
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<List<PaymentMethod>, Exception>> paymentMethodLoader =
            new LoaderManager.LoaderCallbacks<AsyncResult<List<PaymentMethod>, Exception>>() {
                @Override
                public Loader<AsyncResult<List<PaymentMethod>, Exception>> onCreateLoader(int id, Bundle args) {
                    PaymentsMethodsLoader paymentsLoader = new PaymentsMethodsLoader(getActivity());
                    return paymentsLoader;
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<List<PaymentMethod>, Exception>> loader,
                                           AsyncResult<List<PaymentMethod>, Exception> result) {
                    hideSpinnerLoader();
                    // An exception resets the loader but does not end this call, so any data
                    // returned alongside it is still used. When the data is null, the loader is
                    // also reset and the list keeps its previous content.
                    if (result.getException() != null) {
                        loader.reset();
                    }
                    hideSpinnerLoader();
                    if (result.getData() != null) {
                        paymentMethodList.clear();
                        // The field now holds a copy of the loader's list; the clear above empties
                        // the previous copy, never the loader's cached data.
                        paymentMethodList = new ArrayList<>(result.getData());
                        presenter.filterFavoritePaymentMethods(paymentMethodList);
                    } else {
                        loader.reset();
                    }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<List<PaymentMethod>, Exception>> loader) {

                }
            };

    /**
     * Channel results skip the presenter and go straight to updateChannelList.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<List<Channel>, Exception>> channelsLoaderLoader =
            new LoaderManager.LoaderCallbacks<AsyncResult<List<Channel>, Exception>>() {
                @Override
                public Loader<AsyncResult<List<Channel>, Exception>> onCreateLoader(int id, Bundle args) {
                    ChannelsLoader channelsLoader = new ChannelsLoader(getActivity());
                    return channelsLoader;
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<List<Channel>, Exception>> loader,
                                           AsyncResult<List<Channel>, Exception> result) {
                    hideSpinnerLoader();
                    if (result.getException() != null) {
                        loader.reset();
                    }
                    hideSpinnerLoader();
                    if (result.getData() != null) {
                        channelList.clear();
                        // Same copying pattern as the method loader: the grid is filled from a
                        // copy of the loaded list.
                        channelList = new ArrayList<>(result.getData());
                        updateChannelList(channelList);
                    } else {
                        loader.reset();
                    }
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<List<Channel>, Exception>> loader) {

                }
            };

    /**
     * Sorts in place, so the list the presenter passed in is reordered too.
     */
    @Override
    public void showFavoritePaymentMethods(final List<PaymentMethod> paymentMethodList) {
        sortPaymentMethodList(paymentMethodList);
        updateFavoriteList(paymentMethodList);
    }

    private void sortPaymentMethodList(List<PaymentMethod> paymentMethodList) {
        sort(paymentMethodList);
    }

    /**
     * Sorts by the comparator, then reverses the result. For items the comparator ranks A, B, C,
     * the list ends up as C, B, A.
     */
    private void sort(List<PaymentMethod> paymentMethodList) {
        Collections.sort(paymentMethodList, DateHelper.METHOD_PAYMENTS_COMPARATOR);
        Collections.reverse(paymentMethodList);
    }

    private void updateFavoriteList(List<PaymentMethod> paymentMethodList) {
        // The touch listener is told the new row count before the adapter is refilled.
        touchListener.setCurrentListSize(paymentMethodList.size());
        // Clear followed by addAll replaces the contents instead of appending to them, unlike
        // showCreditCard.
        favoritePaymentMethodsAdapter.clear();
        favoritePaymentMethodsAdapter.addAll(paymentMethodList);
        listView.setAdapter(favoritePaymentMethodsAdapter);
        listView.invalidate();
        favoritePaymentMethodsAdapter.notifyDataSetChanged();
        updateFavoriteTextLabel(paymentMethodList);
    }

    /**
     * Empties and refills the grid adapter. The channel label is hidden when the list is empty, so
     * zero channels leaves only an empty grid with no heading.
     */
    private void updateChannelList(List<Channel> channelList) {
        channelAdapter.clear();
        channelAdapter.addAll(channelList);
        channelAdapter.notifyDataSetChanged();
        gridView.setAdapter(channelAdapter);
        gridView.invalidate();
        updateChannelTextLabel(channelList.size());
    }

    private void updateChannelTextLabel(int size) {
        if (size == 0) {
            ViewHelper.setVisible(mChannelLabel, false);
        } else {
            ViewHelper.setVisible(mChannelLabel, true);
        }
    }

    private void updateFavoriteTextLabel(List<PaymentMethod> paymentMethodList) {
        if (paymentMethodList.size() == 0) {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, false);
        } else {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, true);
        }
    }

    /**
     * Removes a single method after its snackbar closes. The label is then set from the adapter's
     * remaining count rather than from a list.
     */
    private void updateFavoriteList(PaymentMethod paymentMethod) {
        favoritePaymentMethodsAdapter.remove(paymentMethod);
        listView.setAdapter(favoritePaymentMethodsAdapter);
        listView.invalidate();
        favoritePaymentMethodsAdapter.notifyDataSetChanged();
        if (favoritePaymentMethodsAdapter.getCount() == 0) {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, false);
        } else {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, true);
        }
    }

    private void updateFavoriteTextLabel(int count) {
        if (count == 0) {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, false);
        } else {
            ViewHelper.setVisible(mFavoritePaymentMethodLabel, true);
        }
    }

    @Override
    public void showAddCreditCard() {
        // Passes the payment model's recipient id, currency and language as registration data, and
        // marks the registration as taking place inside a payment. The transition animation is
        // applied right after startActivity.
        Intent intent = new Intent(getActivity(), CreditCardRegistrationActivity.class);
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        Bundle paymentData = new Bundle();
        paymentData.putString(PaymentCardManagerFragment.MERCHANT_ID, paymentModel.getRecipientId());
        paymentData.putString(PaymentCardManagerFragment.CURRENCY, paymentModel.getCurrency());
        paymentData.putString(PaymentCardManagerFragment.LANGUAGE, paymentModel.getLanguage());
        intent.putExtra(CreditCardRegistrationActivity.REGISTRATION_DATA, paymentData);
        intent.putExtra("PAYMENT_EVENT_KEY", PaymentCardRegistrationFragment.CardRegistrationType.IN_PAYMENT);
        startActivity(intent);
        AnimationHelper.startAnimatedActivity(getActivity(), AnimationHelper.AnimationDirection.RIGHT_LEFT);
    }

    @Override
    public void showNetworkError(String message) {
        // A null message falls back to the generic server error text. The snackbar's "Ok" action
        // has no listener.
        if (message == null) {
            message = mActivity.getString(R.string.dpsdk_unknown_server_error);
        }
        DialogFactory.createSnackBarWithAction(channelMainContainer, message, "Ok", null);
    }

    @Override
    public void showUnregisteredCardMessage(PaymentMethod paymentMethod) {
        // The card is dropped from the list once this snackbar goes away; see initCallback.
        DialogFactory.createSimpleSnackBarInfoWithCallback(channelMainContainer,
                mActivity.getString(R.string.dpsdk_unregistered_card_message),
                initCallback(paymentMethod));
    }

    /**
     * Card ids go to SyncService as a string list under "credit_card_id". The validation request
     * below uses the same key, carrying the single id of the payment model's current method.
     */
    @Override
    public void startServiceForCardRemove(List<CreditCardInfo> creditCardInfoList) {
        Intent intentSync = new Intent(getActivity(), SyncService.class);
        intentSync.putStringArrayListExtra("credit_card_id", initCardIdsList(creditCardInfoList));
        intentSync.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.REMOVE_CREDIT_CARDS);
        getActivity().startService(intentSync);
    }

    @Override
    public void startServiceForCardValidation() {
        PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        Intent intentSync = new Intent(getActivity(), SyncService.class);
        intentSync.putExtra("credit_card_id", paymentModel.getPaymentMethod().getMethodId());
        intentSync.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.CHECK_CREDIT_CARD_AVAILABILITY);
        getActivity().startService(intentSync);
    }

    /**
     * onDismissed runs for every dismissal reason, and the event is not checked. So the card is
     * removed through the presenter and from the list however the snackbar closes.
     */
    private Snackbar.Callback initCallback(final PaymentMethod paymentMethod) {
        return new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                presenter.removePaymentCard(paymentMethod.getMethodId());
                updateFavoriteList(paymentMethod);
            }
        };
    }

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    private ArrayList<String> initCardIdsList(List<CreditCardInfo> creditCardInfoList) {
        ArrayList<String> cardIdsList = new ArrayList<>();
        for (CreditCardInfo creditCardInfo : creditCardInfoList) {
            cardIdsList.add(creditCardInfo.getCreditCardId());
        }
        return cardIdsList;
    }

    /**
     * The message is the channel's own offline text, then a space, then the shared offline alert.
     * Confirming either starts card registration, when the group equals "credit_card" in any
     * letter case, or opens the payment form for the channel even though it is offline.
     */
    public void createSimpleOkErrorDialog(final Channel channel) {
        DialogFactory.createSimpleOkNoErrorDialog(getActivity(),
                channel.getNot_online_message() + " " + getActivity().getString(R.string.dpsdk_offline_channel_alert),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (channel.getGroup().equalsIgnoreCase("credit_card")) {
                            presenter.addNewCard();
                        } else {
                            channel.setPaymentMethodType(PaymentMethod.PaymentMethodType.CHANNEL);
                            PaymentManager.getInstance().initialPaymentForm(getActivity(), channel);
                        }
                    }
                }).show();
    }

    @Override
    public void showCreditCard(List<PaymentCardInfo> paymentCardInfoList) {
        // Appends to whatever the adapter already holds, so the cards join the methods already
        // shown. The label follows the adapter's total count.
        favoritePaymentMethodsAdapter.addAll(paymentCardInfoList);
        listView.setAdapter(favoritePaymentMethodsAdapter);
        listView.invalidate();
        favoritePaymentMethodsAdapter.notifyDataSetChanged();
        updateFavoriteTextLabel(favoritePaymentMethodsAdapter.getCount());
    }

    /**
     * The method is stored on the shared payment model before the form starts.
     */
    private void initPaymentFormWithSelectedChannel(final PaymentMethod paymentMethod) {
        AppSDK.getInstance().getDataManager().getPaymentModel().setPaymentMethod(paymentMethod);
        PaymentManager.getInstance().initialPaymentForm(getActivity(), paymentMethod);
    }

    @Override
    public void onResume() {
        // Both loaders and the deleted-card check run on every resume, not only the first one.
        // checkDeletedCards runs again on pause.
        super.onResume();
        showFavoritePaymentMethods();
        showChannels();
        presenter.checkDeletedCards();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.checkDeletedCards();
    }

    @Override
    public void showPaymentForm(PaymentMethod paymentMethod) {
        PaymentManager.getInstance().initialPaymentForm(getActivity(), paymentMethod);
    }

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    private void setViewStyle(Context context) {
        channelMainContainer.setBackgroundColor(ResourcesHelper.getColor(context,
                Configuration.getChannelBackgroundColor()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events reach this fragment only
        // while it is started. onStop unregisters before calling super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this method on the main thread because of its name. Only RemoveEvent is
     * handled: the presenter reloads the cards and a confirmation snackbar is shown. Other results
     * are ignored.
     */
    public void onEventMainThread(final ResultEvent event) {
        if (event instanceof RemoveEvent) {
            setProgressIndicator(false);
            presenter.loadCreditCards(true);
            DialogFactory.createSimpleSnackBarInfo(channelMainContainer,
                    mActivity.getString(R.string.dpsdk_removed_card_message));
        }
    }
}
