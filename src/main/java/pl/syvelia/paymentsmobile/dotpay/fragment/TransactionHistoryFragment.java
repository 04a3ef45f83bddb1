/*
 * Shows the stored payment history as a list, newest first, and lets the user act on one entry
 * through a dialog to view details, refresh its status from the server or delete it. A refresh
 * puts the chosen PaymentResult into the shared data manager, and both loader callbacks read and
 * write that same object. When the result has no transaction info, the token loader runs first and
 * then chains into the status loader. The list is rebuilt from PaymentManager on resume, after
 * deletes and refreshes, and on sync or payment events. Those events arrive through EventBus only
 * between onStart and onStop, and onStart also asks SyncService to sync the history.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;
import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.HistoryAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.HistoryListener;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.HistoryInflater;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentHistoryChangedEvent;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.loader.AsyncResult;
import pl.syvelia.paymentsmobile.dotpay.loader.OperationTokenResultLoader;
import pl.syvelia.paymentsmobile.dotpay.loader.TransactionStatusLoader;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.service.SyncService;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class TransactionHistoryFragment extends BaseFragment {

    private final static String TAG = TransactionHistoryFragment.class.getName();

    /**
     * Null until the first populateList; each rebuild replaces both the list and the adapter
     * rather than changing them in place.
     */
    List<PaymentResult> paymentResultList = null;

    LinearLayout fragmentListHistory;

    LinearLayout historyTitleContainerLl;

    View dividerView;

    TextView paymentLabelTv;

    ListView listView;

    /**
     * Recreated by each populateList and set on listView there; the one built in onCreateView is
     * never attached to the list.
     */
    HistoryAdapter historyAdapter;

    /**
     * Handed to every HistoryInflater, so each row calls showDialog and showPreview through this
     * object.
     */
    HistoryListener historyListener = new HistoryListener() {

        // Positions in the dialog's items array: the details, refresh and delete entries appear in
        // this order.
        private static final int PAYMENT_DETAILS = 0;
        private static final int REFRESH = 1;
        private static final int DELETE = 2;
        private static final int RETRY = 3;

        private static final int REFRESH_R = 1;

        @Override
        public void showDialog(final PaymentResult paymentResult) {

            final String[] items;

            // The two flags never hold at once, since REJECTED is not one of the refreshable
            // states, so at most one switch below runs per click.
            final boolean repeatable = paymentResult.getStateType() == StateType.REJECTED ? true : false;
            final boolean refreshable = (paymentResult.getStateType() == StateType.NEW || paymentResult.getStateType() == StateType.PROCESSING || paymentResult.getStateType() == StateType.COMPLETED) ? true : false;
            final StateType state = paymentResult.getStateType();

            StateType test = StateType.COMPLETED;

            if (repeatable) {
                items = new String[]{
                        getResources().getString(R.string.dpsdk_payment_item_action_details),
                        getResources().getString(R.string.dpsdk_payment_item_action_refresh),
                        getResources().getString(R.string.dpsdk_payment_item_action_delete)};
            } else if (refreshable) {
                items = new String[]{
                        getResources().getString(R.string.dpsdk_payment_item_action_details),
                        getResources().getString(R.string.dpsdk_payment_item_action_refresh),
                        getResources().getString(R.string.dpsdk_payment_item_action_delete)
                };
            } else {
                // Any other state gets only the details entry.
                items = new String[]{
                        getResources().getString(R.string.dpsdk_payment_item_action_details),
                };
            }
            new AlertDialog.Builder(getContext())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (repeatable) {
                                switch (which) {
                                    case DELETE:
                                        deletePayment(paymentResult);
                                        break;
                                    case REFRESH:
                                        refreshPayment(paymentResult);

                                        break;
                                    // Choosing details starts a background refresh and opens the
                                    // preview at once with the row's current data, without waiting
                                    // for the loaders to finish.
                                    case PAYMENT_DETAILS:
                                        refreshPayment(paymentResult);

                                        showPreview(paymentResult);

                                        break;
                                }
                            }
                            if (refreshable) {
                                switch (which) {
                                    case DELETE:
                                        deletePayment(paymentResult);
                                        break;
                                    case REFRESH:
                                        refreshPayment(paymentResult);

                                        break;
                                    case PAYMENT_DETAILS:
                                        refreshPayment(paymentResult);

                                        showPreview(paymentResult);

                                        break;
                                }
                            }

                        }
                    })
                    .show();
        }

        @Override
        public void showPreview(PaymentResult paymentResult) {
            // Built by DialogFactory from the given result and shown at once; this code does not
            // keep or dismiss it.
            android.app.Dialog historyDetailDialog = DialogFactory.createHistoryDetailDialog(getActivity(), paymentResult);

            historyDetailDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dpsdk_fragment_list_history, container, false);

        fragmentListHistory = (LinearLayout) view.findViewById(R.id.fragmentListHistory);
        historyTitleContainerLl = (LinearLayout) view.findViewById(R.id.historyTitleContainerLl);
        dividerView = (View) view.findViewById(R.id.historyDividerView);
        paymentLabelTv = (TextView) view.findViewById(R.id.paymentLabelTv);
        listView = (ListView) view.findViewById(R.id.historyList);

        historyAdapter = new HistoryAdapter(new HistoryInflater(historyListener, getActivity())
                , getContext(), paymentResultList);

        // Has to run after the views above are found, since it styles them.
        setUpStyle(getActivity());

        return view;
    }

    /**
     * Removes the operation through PaymentManager, then reloads the whole list so the row
     * disappears.
     */
    private void deletePayment(PaymentResult paymentResult) {
        PaymentManager.getInstance().deleteRelatedOperation(paymentResult);
        populateList();
    }

    private void refreshPayment(PaymentResult paymentResult) {
        // Has to happen before either loader starts, because both onCreateLoader methods read the
        // result back from the data manager instead of taking it as an argument.
        AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);

        // Without transaction info there is no token or number to query the status with, so the
        // token is fetched first and its callback starts the status query.
        if (!paymentResult.isHasTransactionInfo()) {
            getOperationTokenResult();

        } else {
            getTransactionStatus();
        }
    }

    /**
     * The two loaders have their own ids and are restarted, so each refresh queries again for its
     * own row.
     */
    private void getOperationTokenResult() {
        // Id 0 belongs to the token query; restartLoader drops any earlier load under this id and
        // builds a new loader from the result currently in the data manager.
        getActivity().getSupportLoaderManager().restartLoader(0, null, operationTokenCallback);
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<OperationTokenResult, Exception>>
            operationTokenCallback = new LoaderManager.LoaderCallbacks<AsyncResult<OperationTokenResult, Exception>>() {

        @Override
        public Loader<AsyncResult<OperationTokenResult, Exception>> onCreateLoader(int id, Bundle args) {
            // Reads the result stored by refreshPayment; the request uses its recipient, amount,
            // currency, control and channel.
            PaymentResult paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
            return new OperationTokenResultLoader(
                    getContext(),
                    paymentResult.getRecipientId(),
                    paymentResult.getStringAmount(),
                    paymentResult.getCurrency(),
                    paymentResult.getControl(),
                    paymentResult.getChannel_id());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<OperationTokenResult, Exception>> loader, AsyncResult<OperationTokenResult, Exception> data) {
            PaymentResult paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
            // Set before the outcome is checked, so a failed or empty load leaves the result
            // without info and marked interrupted; a success sets the info flag back to true but
            // leaves the interrupted flag set.
            paymentResult.setHasTransactionInfo(false);
            paymentResult.setIsTransactionInterrupted(true);

            if (data.getException() != null) {
                loader.reset();
            }
            // On success the token, number and creation time are copied onto the stored result and
            // the status query follows; the return skips the reset below.
            if (data.getData() != null) {
                OperationTokenResult result = data.getData();
                paymentResult.setToken(result.getToken());
                paymentResult.setNumber(result.getNumber());
                paymentResult.setCreation_datetime(result.getCreation_datetime());
                paymentResult.setHasTransactionInfo(true);

                AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);
                getTransactionStatus();
                return;
            }

            // Reached only when no data came back.
            loader.reset();

        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<OperationTokenResult, Exception>> loader) {

        }
    };

    private void getTransactionStatus() {
        // Id 1 belongs to the status query, which needs the token and number already set on the
        // stored result.
        getActivity().getSupportLoaderManager().restartLoader(1, null, transactionStatusCallback);
    }

    private LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>> transactionStatusCallback =
            new LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>>() {

                @Override
                public Loader<AsyncResult<PaymentResult, Exception>> onCreateLoader(int id, Bundle args) {
                    PaymentResult paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
                    return new TransactionStatusLoader(
                            getContext(),
                            paymentResult.getRecipientId(),
                            paymentResult.getToken(),
                            paymentResult.getNumber(),
                            paymentResult.getPaymentLanguage()
                    );
                }

                @Override
                public void onLoadFinished(Loader<AsyncResult<PaymentResult, Exception>> loader, AsyncResult<PaymentResult, Exception> data) {
                    // The exception and the data are checked separately. An exception shows its
                    // message in a toast and resets the loader, and data, if it is also present,
                    // is still applied below.
                    hideSpinnerLoader();
                    if (data.getException() != null) {
                        Exception exception = data.getException();
                        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                        loader.reset();
                    }

                    hideSpinnerLoader();

                    if (data.getData() != null) {

                        PaymentResult paymentResult = data.getData();

                        // The server's result is merged with fields kept on the stored one, then
                        // persisted, stored back as the current result, and the list is reloaded
                        // from PaymentManager.
                        paymentResult = addMissingData(paymentResult);

                        addRefreshedPaymentResult(paymentResult);

                        AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);

                        populateList();
                        historyAdapter.notifyDataSetChanged();

                        return;
                    }
                    loader.reset();
                }

                @Override
                public void onLoaderReset(Loader<AsyncResult<PaymentResult, Exception>> loader) {

                }
            };

    /**
     * Copies the control, recipient id and payment language from the data manager's stored result
     * onto the fetched one, each only when the stored value is non-empty. For example, a stored
     * control of "abc" replaces the fetched control, while an empty stored control leaves the
     * fetched value unchanged. Only the language is checked for null first.
     */
    private PaymentResult addMissingData(PaymentResult paymentResult) {
        PaymentResult dataMgrPaymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
        if (!dataMgrPaymentResult.getControl().equalsIgnoreCase("")) {
            paymentResult.setControl(dataMgrPaymentResult.getControl());
        }
        if (!dataMgrPaymentResult.getRecipientId().equalsIgnoreCase("")) {
            paymentResult.setRecipientId(dataMgrPaymentResult.getRecipientId());
        }
        if (dataMgrPaymentResult.getPaymentLanguage() != null) {
            if (!dataMgrPaymentResult.getPaymentLanguage().equalsIgnoreCase("")) {
                paymentResult.setPaymentLanguage(dataMgrPaymentResult.getPaymentLanguage());
            }
        }
        return paymentResult;
    }

    /**
     * Writes to the database only when Configuration enables saving results; an SQLException is
     * logged and swallowed, so the caller goes on to store the result and reload the list.
     */
    public void addRefreshedPaymentResult(PaymentResult paymentResult) {
        try {
            if (Configuration.isSaveTransactionResultsMethod()) {
                AppSDK.getInstance().getDBHelper().updatePaymentResult(paymentResult);
            }

        } catch (SQLException e) {
            L.d(TAG + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Reads the list afresh, sorts it by payment date ascending and then reverses it. With dates
     * 1, 3, 2 the sort gives 1, 2, 3 and the screen shows 3, 2, 1, newest first. A null list
     * leaves the current adapter and rows in place.
     */
    private void populateList() {

        paymentResultList = PaymentManager.getInstance().loadTransactionList();

        if (paymentResultList != null) {
            Collections.sort(paymentResultList, TRANSACTION_COMPARATOR);
            Collections.reverse(paymentResultList);

            historyAdapter = new HistoryAdapter(new HistoryInflater(historyListener, getActivity())
                    , getContext(), paymentResultList);
            listView.setAdapter(historyAdapter);
            listView.invalidate();
        }
    }

    private static final TransactionComparator TRANSACTION_COMPARATOR = new TransactionComparator();


    /**
     * Orders by the payment date's own compareTo. Collections.sort keeps ties in their relative
     * order, but the reverse in populateList then flips them.
     */
    static class TransactionComparator implements Comparator<PaymentResult> {

        @Override
        public int compare(PaymentResult lhs, PaymentResult rhs) {
            return lhs.getPaymentDate().compareTo(rhs.getPaymentDate()
            );
        }
    }

    /**
     * EventBus delivers these on the main thread by their method name, so the list can be rebuilt
     * here directly.
     */
    public void onEventMainThread(PaymentHistoryChangedEvent paymentHistoryChangedEvent) {
        populateList();
    }

    public void onEventMainThread(PaymentEndedEventArgs paymentEndedEventArgs) {
        populateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event handling to the started state;
        // the sync requested next reports back through SyncEvent.
        EventBus.getDefault().register(this);
        syncPayments();


    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each call starts SyncService for history transactions, and its progress and results come
     * back as SyncEvent posts handled below.
     */
    private void syncPayments() {
        Intent intent = new Intent(getActivity(), SyncService.class);
        intent.putExtra(SyncService.PARAM_SYNC_TYPE, SyncService.SYNC_HISTORY_TRANSACTIONS);
        getActivity().startService(intent);
    }

    public void onEventMainThread(SyncEvent syncEvent) {

        // Start shows the spinner and stop hides it. Status 12 also hides it and reloads the list,
        // and server or network errors hide it and toast the event's name. Any other status is
        // ignored.
        switch (syncEvent.getStatus()) {
            case SyncEvent.START_SYNCHRONISE:
                showSpinnerLoader(getActivity().getString(R.string.dpsdk_loading_dialog));
                break;
            case SyncEvent.STOP__SYNCHRONISE:
                hideSpinnerLoader();
                break;
            case 12:
                hideSpinnerLoader();
                populateList();
                break;
            case SyncEvent.ERROR_SERVER:
            case SyncEvent.ERROR_NETWORK:
                hideSpinnerLoader();
                Toast.makeText(getContext(), syncEvent.getName(), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, which also attaches the first adapter to the
        // list.
        populateList();
    }

    private void setHistoryTitleTextVisibility() {
        // GONE removes the title container from the layout entirely, taking no space, when
        // Configuration turns the title off.
        historyTitleContainerLl.setVisibility(
                Configuration.isHistoryTitleVisible() ?
                        View.VISIBLE :
                        View.GONE);
    }

    /**
     * Applies Configuration's divider and background colours and its title text and text style
     * through ResourcesHelper.
     */
    private void setUpStyle(Context context) {

        setHistoryTitleTextVisibility();

        dividerView.setBackgroundColor(
                ResourcesHelper.getColor(context, Configuration.getHistoryDividerColor()));

        fragmentListHistory.setBackgroundColor(
                ResourcesHelper.getColor(context, Configuration.getHistoryBackgroundColor()));

        paymentLabelTv.setText(Configuration.getHistoryTitleText());
        ResourcesHelper.setTextStyle(paymentLabelTv, context, Configuration.getHistoryTitleStyle());


    }


}
