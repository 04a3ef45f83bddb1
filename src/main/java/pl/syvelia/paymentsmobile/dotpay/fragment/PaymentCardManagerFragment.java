/*
 * Shows the user's saved payment cards and lets them set a default card, remove cards by swiping
 * (with an undo snackbar) and open card registration. The fragment is the view half of
 * CreditCardListPresenter: the presenter asks it to show cards, refresh or start SyncService, and
 * it forwards user actions back to the presenter. SyncService results come back through EventBus
 * as ResultEvent subclasses while the fragment is started. The arguments bundle built in
 * newInstance is passed on both to the registration screen and to the channel-list sync request.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;
import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.activity.CreditCardRegistrationActivity;
import pl.syvelia.paymentsmobile.dotpay.adapter.CreditCardsAdapter;
import pl.syvelia.paymentsmobile.dotpay.events.AvailableChannelEvent;
import pl.syvelia.paymentsmobile.dotpay.events.OnCreditCardListener;
import pl.syvelia.paymentsmobile.dotpay.events.RemoveEvent;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.listener.SwipeableRecyclerViewTouchListener;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.presenter.CreditCardListPresenter;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

public class PaymentCardManagerFragment extends BaseFragment implements View.OnClickListener, CreditCardListPresenter.View {

    public static final String MERCHANT_ID = "merchant";

    public static final String CURRENCY = "currency";

    public static final String LANGUAGE = "language";

    /**
     * One shared instance is enough because the comparator keeps no state.
     */
    private static final TransactionComparator METHOD_PAYMENTS_COMPARATOR = new TransactionComparator();

    Button addCreditCardButton;

    TextView mCardInfoTv;

    RecyclerView recyclerView;

    View root;

    private String TAG = getClass().getName();

    private CreditCardsAdapter creditCardsAdapter;

    private CreditCardListPresenter presenter;

    private RelativeLayout creditCardListContainer;

    /**
     * Tapping a card opens a confirmation dialog, and only its OK action asks the presenter to
     * make that method the default.
     */
    OnCreditCardListener onCreditCardListener = new OnCreditCardListener() {
        @Override
        public void selectPaymentMethod(final PaymentMethod paymentMethod) {
            DialogFactory.createSimpleOkErrorDialog(getActivity(), getString(R.string.dpsdk_set_default_card), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    presenter.setDefaultPaymentMethod(paymentMethod);
                }
            }).show();
        }
    };

    /**
     * Besides packing merchant, currency and language into the arguments, it also stores the
     * merchant id in the SDK preferences as soon as the fragment is created, before it is
     * attached.
     */
    public static PaymentCardManagerFragment newInstance(String merchantId, String currency, String language) {
        PaymentCardManagerFragment creditCardsListFragment = new PaymentCardManagerFragment();
        AppSDK.getInstance().getPreferencesManager().setMerchant_Id(merchantId);
        Bundle args = new Bundle();
        args.putString(MERCHANT_ID, merchantId);
        args.putString(CURRENCY, currency);
        args.putString(LANGUAGE, language);
        creditCardsListFragment.setArguments(args);
        return creditCardsListFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained instance is not destroyed and recreated on configuration changes, so the
        // adapter and presenter built in onCreate outlive the recreated views.
        setRetainInstance(true);
    }

    @Override
    public void onClick(View view) {
        if (addCreditCardButton.getId() == R.id.addCreditCardBtn) {
            presenter.addNewCard();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter starts with an empty list and is created here, before onCreateView, so the
        // RecyclerView always has an adapter to bind; real data arrives later through
        // showCreditCard.
        creditCardsAdapter = new CreditCardsAdapter(getActivity().getApplicationContext(), onCreditCardListener, new ArrayList<PaymentCardInfo>(0));
        presenter = new CreditCardListPresenter();
        presenter.takeView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.dpsdk_fragment_credit_cards, container, false);
        creditCardListContainer = (RelativeLayout) root.findViewById(R.id.credit_card_list_container);
        recyclerView = (RecyclerView) root.findViewById(R.id.creditCardsList);
        mCardInfoTv = (TextView) root.findViewById(R.id.cardInfoTv);
        addCreditCardButton = (Button) root.findViewById(R.id.addCreditCardBtn);
        // The button stays unclickable until showCardRegistrationButton(true) runs after the
        // channel list confirms that registration is available.
        addCreditCardButton.setClickable(false);
        addCreditCardButton.setOnClickListener(this);
        recyclerView.setAdapter(creditCardsAdapter);
        recyclerView.setHasFixedSize(true);


        // Swipes in either direction remove a card. Each dismissed position is looked up in the
        // adapter and handed to the presenter, which decides how the removal and its undo proceed.
        SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recyclerView,
                        new SwipeableRecyclerViewTouchListener.SwipeListener() {
                            @Override
                            public boolean canSwipeLeft(int position) {
                                return true;
                            }

                            @Override
                            public boolean canSwipeRight(int position) {
                                return true;
                            }

                            @Override
                            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    dismissPaymentCardInfo(position);
                                }
                            }

                            @Override
                            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                for (int position : reverseSortedPositions) {
                                    dismissPaymentCardInfo(position);
                                }
                            }
                        });

        recyclerView.addOnItemTouchListener(swipeTouchListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setUpStyle(getActivity());
        return root;
    }

    /**
     * Separate if checks, not else-if, mean an event that matches more than one type runs every
     * matching branch. A RemoveEvent reloads the list from the presenter, and an
     * AvailableChannelEvent turns the add button on or off and stores the channels in the shared
     * payment model.
     */
    public void onEventMainThread(ResultEvent resultEvent) {
        if (resultEvent instanceof RemoveEvent) {
            setProgressIndicator(false);
            presenter.loadCreditCards();
        }
        if (resultEvent instanceof AvailableChannelEvent) {
            AvailableChannelEvent availableChannelEvent = ((AvailableChannelEvent) resultEvent);
            showCardRegistrationButton(availableChannelEvent.isChannelAvailable());
            AppSDK.getInstance().getDataManager().getPaymentModel().setChannels(availableChannelEvent.getChannelList());
        }
        if (resultEvent instanceof SyncEvent) {
            // handleErrorResult casts to SyncEvent, which is why it is only called from this
            // branch.
            handleErrorResult(resultEvent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending deletions are checked again when leaving the screen, so cards swiped away and
        // not undone are processed before the fragment goes to the background.
        presenter.checkDeletedCards();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With one-click on, the button state comes later from the AvailableChannelEvent answering
        // getChannelList. Otherwise it is hidden at once.
        if(PaymentManager.getInstance().isOneClickEnabled()) {
            presenter.getChannelList();
        }else
        {
            showCardRegistrationButton(false);
        }
        presenter.loadCreditCards();
        presenter.checkDeletedCards();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the visible
        // period. Events posted while the fragment is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void refreshList() {
        creditCardsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setProgressIndicator(boolean active) {
    }

    @Override
    public void showAddCreditCard() {
        // The original newInstance arguments (merchant, currency, language) are forwarded
        // unchanged as the registration data.
        Bundle paymentData = getArguments();
        Intent intent = new Intent(getActivity(), CreditCardRegistrationActivity.class);
        intent.putExtra(CreditCardRegistrationActivity.REGISTRATION_DATA, paymentData);
        intent.putExtra("PAYMENT_EVENT_KEY", PaymentCardRegistrationFragment.CardRegistrationType.PRIOR_PAYMENT);
        startActivity(intent);
        AnimationHelper.startAnimatedActivity(getActivity(), AnimationHelper.AnimationDirection.RIGHT_LEFT);
    }

    @Override
    public void showCardRegistrationButton(boolean isEnabled) {
        if(isEnabled) {
            addCreditCardButton.setClickable(true);
            ViewHelper.setVisible(addCreditCardButton, true);
        }else{
            ViewHelper.setVisible(addCreditCardButton, false);
            addCreditCardButton.setVisibility(View.INVISIBLE);
            DialogFactory.createSimpleSnackBarInfo(root, mActivity.getString(R.string.dpsdk_one_click_option_deactiveted));
        }
    }

    @Override
    public void showCreditCard(List<PaymentCardInfo> creditCard) {
        // The empty check picks which view is visible, but the adapter gets the list either way,
        // so an empty list also clears old rows.
        if (creditCard.isEmpty()) {
            showMessageForEmptyList();
        } else {
            showCardList();
        }
        replaceWithNewData(creditCard);
    }

    @Override
    public void showMessageForEmptyList() {
        ViewHelper.setVisible(mCardInfoTv, true);
        ViewHelper.setVisible(recyclerView, false);
    }

    @Override
    public void showRemoveCreditCartCancellationMessage(PaymentCardInfo paymentCardInfo) {
        // The undo action is bound to this specific card, so pressing it hands the same
        // PaymentCardInfo back to the presenter to reverse its removal state.
        DialogFactory.createSnackBarWithAction(creditCardListContainer, getString(R.string.dpsdk_payment_method_cancellation), getString(R.string.dpsdk_undo), initPaymentCardInfoRemoveAction(paymentCardInfo));
    }

    @Override
    public void startService(List<CreditCardInfo> paymentDatas) {
        Intent intent = new Intent(getActivity(), SyncService.class);
        // Only the card ids are sent to the service. An empty input list sends an empty id list.
        intent.putStringArrayListExtra("credit_card_id", initCardIdsList(paymentDatas));
        // sync type 2: remove the listed cards
        intent.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.REMOVE_CREDIT_CARDS);
        getActivity().startService(intent);
    }

    @Override
    public void startServiceForChannelList() {
        Bundle paymentData = getArguments();
        Intent intent = new Intent(getActivity(), SyncService.class);
        // The fragment arguments serve as the channel request input, so the merchant, currency and
        // language set in newInstance decide which channels come back.
        intent.putExtra("channelInputData", paymentData);
        // sync type 3: fetch the channel list
        intent.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.GET_CHANNEL_LIST);
        getActivity().startService(intent);
    }

    private void dismissPaymentCardInfo(int position) {
        PaymentCardInfo paymentCardInfo = creditCardsAdapter.getItem(position);
        presenter.removeFavoriteCreditCard(paymentCardInfo);
    }

    private void handleErrorResult(ResultEvent resultEvent) {
        int resultStatus = resultEvent.getStatus();
        // Only server and network errors hide the spinner and toast the event name. Any other
        // SyncEvent status is ignored here.
        if (resultStatus == SyncEvent.ERROR_SERVER || resultStatus == SyncEvent.ERROR_NETWORK) {
            hideSpinnerLoader();
            Toast.makeText(getContext(), ((SyncEvent) resultEvent).getName(), Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<String> initCardIdsList(List<CreditCardInfo> paymentDataList) {
        ArrayList<String> list = new ArrayList<>();
        for (CreditCardInfo paymentData : paymentDataList)
            list.add(paymentData.getCreditCardId());
        return list;
    }

    private View.OnClickListener initPaymentCardInfoRemoveAction(final PaymentCardInfo paymentCardInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.changeCreditCardRemoveStatus(paymentCardInfo);
            }
        };
    }

    private void replaceWithNewData(List<PaymentCardInfo> creditCard) {
        // The list passed in is sorted in place, so the caller's list is reordered too.
        sortAndReverse(creditCard);
        creditCardsAdapter.replaceData(creditCard);
    }

    private void setUpStyle(Context context) {
        // Colours and button style come from the SDK Configuration, so they can be themed without
        // changing the layout.
        creditCardListContainer.setBackgroundColor(ResourcesHelper.getColor(context, Configuration.getPaymentCardManagerBackgroundColor()));
        addCreditCardButton.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
        ResourcesHelper.setButtonStyle(addCreditCardButton, Configuration.getButtonBackgroundColorResource());
    }

    private void showCardList() {
        ViewHelper.setVisible(mCardInfoTv, false);
        ViewHelper.setVisible(recyclerView, true);
    }

    private void sortAndReverse(List<PaymentCardInfo> creditCard) {
        // The list is sorted ascending and then reversed, giving descending order of the derived
        // registration date. For example, dates derived as A < B < C end up as C, B, A. Equal
        // dates keep their input order through the stable sort, and the reverse then flips them.
        Collections.sort(creditCard, METHOD_PAYMENTS_COMPARATOR);
        Collections.reverse(creditCard);
    }

    /**
     * The generic type is PaymentMethod, so the same comparator can sort the List<PaymentCardInfo>
     * passed to it.
     */
    static class TransactionComparator implements Comparator<PaymentMethod> {
        @Override
        public int compare(PaymentMethod paymentMethod, PaymentMethod paymentMethod1) {
            // Both dates go through DateHelper.paymentMethodDate before compareTo, so the order
            // follows that helper's parsed values rather than the raw registration strings.
            return DateHelper.paymentMethodDate(paymentMethod.getRegistrationDate()).compareTo(DateHelper.paymentMethodDate(paymentMethod1.getRegistrationDate()));
        }
    }
}
