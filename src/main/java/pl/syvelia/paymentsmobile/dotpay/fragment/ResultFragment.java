/*
 * Shows the outcome of a payment and, while it is still open, keeps asking the server for the
 * transaction's status. onCreateView reads the payment model and result from the SDK's DataManager
 * and takes one of three paths: an interrupted transaction with transaction info is checked once
 * through TransactionStatusLoader, an interrupted one without it is shown as waiting, and any
 * other is drawn from its current state by handleStatus. A NEW or PROCESSING state starts
 * WaitingTimer, whose ticks poll PaymentManager on background threads and hand each result to
 * handleFinalStatus on the UI thread until a COMPLETED or REJECTED state, the user or the
 * 30-second limit stops it. The paymentResult field is shared by the UI thread and the polling
 * threads, and fetched results are stored through saveTransactionResults. The final button posts
 * PaymentEndedEventArgs on the EventBus, clears DataManager and closes the activity.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import java.sql.SQLException;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.enums.StateType;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.exeptions.NoConnectionException;
import pl.syvelia.paymentsmobile.dotpay.exeptions.PaymentOperationException;
import pl.syvelia.paymentsmobile.dotpay.loader.AsyncResult;
import pl.syvelia.paymentsmobile.dotpay.loader.TransactionStatusLoader;
import pl.syvelia.paymentsmobile.dotpay.managers.PaymentManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.utils.L;
import pl.syvelia.paymentsmobile.dotpay.utils.OnClickHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.view.PaymentDetailsResultView;
import pl.syvelia.paymentsmobile.dotpay.view.PaymentStatusResultView;

public class ResultFragment extends BaseFragment{

    private final static String TAG = ResultFragment.class.getName();

    /**
     * Payment request from DataManager; read for its language, control value and recipient id,
     * which are copied onto results before they are shown or saved.
     */
    private PaymentModel paymentModel;
    /**
     * Latest known result: set in onCreateView, then replaced by every successful poll on a
     * background thread; setStatusText, the finish button and the next poll all read it from here.
     */
    private PaymentResult paymentResult;
    PaymentDetailsResultView paymentDetailsResultView;

    PaymentStatusResultView paymentStatusResultView;
    Button controlBtn;
    ProgressBar progressBar;
    /**
     * Created anew by each waitingTimer_Tick call, so it stays null until a NEW or PROCESSING
     * state starts polling; onDestroy checks for that.
     */
    WaitingTimer waitingTimer;
    /**
     * Total polling time in milliseconds: 30 * 1000 = 30000, so onFinish runs 30 seconds after the
     * timer starts.
     */
    private final long startTime = 30 * 1000;
    /**
     * Gap between ticks, 1000 ms, so a status request is started about once a second over the 30
     * seconds.
     */
    private final long interval = 1 * 1000;

    /**
     * Takes no arguments; the fragment pulls everything it shows from the SDK's DataManager in
     * onCreateView.
     */
    public static ResultFragment newInstance(){

        ResultFragment fragment = new ResultFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_result, null);
        // Views are bound first because every status path below writes to them.
        setUpView(view);
        setStyle();

        paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
        paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
        // The language is set before any status request, since the loader and the polling threads
        // build their requests from the stored result's getPaymentLanguage.
        paymentResult.setPaymentLanguage(paymentModel.getLanguage());
        // An interrupted transaction is checked once, and only when it has transaction info to
        // query with; otherwise the waiting view is shown without any request.
        if(paymentResult.isTransactionInterrupted()){
            if(paymentResult.isHasTransactionInfo()){
                getTransactionStatus();
            }
            else{
                setFinalStatus(paymentResult);
            }
        }
        else{
            determineStatus();
        }

        return view;
    }

    /**
     * Takes the button's text colour and background from Configuration, resolving the colour
     * through ResourcesHelper against the activity.
     */
    private void setStyle() {
        controlBtn.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor() ));
        ResourcesHelper.setButtonStyle(controlBtn, Configuration.getButtonBackgroundColorResource());
    }

    private void setUpView(ViewGroup root) {
        paymentStatusResultView = (PaymentStatusResultView) root.findViewById(R.id.paymentStatusView);
        paymentDetailsResultView = (PaymentDetailsResultView) root.findViewById(R.id.PaymentDetailsView);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        controlBtn = (Button) root.findViewById(R.id.rControlBtn);
    }

    /**
     * Refreshes the details view with the polled result and puts the payment model's language on
     * it, because the next poll takes its request language from this same result;
     * handleFinalStatus then decides whether polling ends.
     */
    private void determineFinalStatus(PaymentResult paymentResult) {

        paymentDetailsResultView.setPaymentResultView(paymentResult);
        paymentResult.setPaymentLanguage(paymentModel.getLanguage());
        handleFinalStatus(paymentResult);
    }

    /**
     * Callbacks for the one-off check of an interrupted transaction; whatever the loader returns,
     * the screen ends in setFinalStatus's waiting view with the OK button.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>> transactionStatusCallback = new LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>>() {
        @Override
        public Loader<AsyncResult<PaymentResult, Exception>> onCreateLoader(int id, Bundle args) {

            // Request parameters come from the result held by DataManager, the same source
            // onCreateView read its result from.
            PaymentResult paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
            return new TransactionStatusLoader(
                    ResultFragment.this.getActivity(),
                    paymentResult.getRecipientId(),
                    paymentResult.getToken(),
                    paymentResult.getNumber(),
                    paymentResult.getPaymentLanguage());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<PaymentResult, Exception>> loader, AsyncResult<PaymentResult, Exception> data) {

            // An exception is logged and the loader reset; without data the stored result is shown
            // with setFinalStatus, so the user can still close the flow.
            if (data.getException() != null) {
                Exception exc = data.getException();
                Log.e(TAG, "Error " + exc.getMessage());
                loader.reset();
            }
            if (data.getData() != null) {
                PaymentResult result = data.getData();
                // The control value from the payment model is put on the fetched result before it
                // is saved and shown.
                result.setControl(AppSDK.getInstance().getDataManager().getPaymentModel().getControl());
                saveTransactionResults(result);
                setFinalStatus(result);
            }
            else{
                loader.reset();
                // paymentResult here is the fragment's field, the result read in onCreateView, not
                // a value from the loader.
                setFinalStatus(paymentResult);
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<PaymentResult, Exception>> loader) {
        }
    };

    private void getTransactionStatus() {
        // Loader id 0 on the activity's LoaderManager; initLoader reuses an existing loader with
        // that id instead of creating a new one, and delivers its result to
        // transactionStatusCallback.
        getActivity().getSupportLoaderManager().initLoader(0, null, transactionStatusCallback);
    }

    /**
     * Shows a waiting state with the OK button whatever the result's state is; only the
     * description depends on the data. A non-empty transaction number gets the text from
     * setStatusText, while a null or empty number gets the no-number message.
     */
    private void setFinalStatus(PaymentResult paymentResult) {
        if (Configuration.isPaymentDetailsResultEnable()){
            paymentDetailsResultView.setPaymentResultView(paymentResult);
            paymentDetailsResultView.setVisibility(View.VISIBLE);
        }
        paymentStatusResultView.setVisibility(View.VISIBLE);
        // Colours arrive as strings from the preferences manager and are parsed with
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot read.
        paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
        paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_waiting);
        if(paymentResult.getNumber()!=null && !paymentResult.getNumber().equals("")) {
            paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_waiting)));
        } else {
            paymentStatusResultView.getPaymentStatusDescriptionTv().setText(getString(R.string.dpsdk_no_number_of_transactions));
        }
        paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.info_state);
        controlBtn.setText(R.string.dpsdk_ok_button);
        // OK closes the flow from here; this path starts no polling.
        controlBtn.setOnClickListener(onFinishClickListener);
    }

    //helper methods
    private String setStatusText(String s) {

        // Reads the number from the paymentResult field, not from an argument: with number 123 the
        // text is the info string, then " 123 ", then s. A null number appears as the word null.
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.dpsdk_state_detail_info));
        sb.append(" " + paymentResult.getNumber() + " ").append(s);
        return sb.toString();
    }

    private void waitingTimer_Tick() {

        // Each call starts a fresh 30-second timer and overwrites the field, so later cancel calls
        // reach only the newest timer.
        waitingTimer = new WaitingTimer(startTime, interval);
        waitingTimer.start();
    }

    /**
     * Runs on the UI thread after each poll. NEW and PROCESSING only log, so the timer keeps
     * running and the next tick polls again; REJECTED and COMPLETED cancel the timer, which stops
     * further ticks, and switch the button to the finish action.
     */
    private void handleFinalStatus(PaymentResult result) {
        Log.d(TAG, "handleFinalStatus: ");

        StateType state = result.getStateType();

        switch (state) {
            case NEW:
                L.d("handleFinalStatus -> FragmentResult.NEW");
                break;
            case PROCESSING:
                L.d("handleFinalStatus -> FragmentResult.PROCESSING");
                break;
            case REJECTED:
                Log.d(TAG, "handleFinalStatus: Rejected");
                L.d("handleFinalStatus -> FragmentResult.REJECTED");
                // waitingTimer is set on this path because determineFinalStatus is reached only
                // from a timer tick.
                waitingTimer.cancel();
                paymentStatusResultView.setVisibility(View.VISIBLE);
                paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
                paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_rejected);
                paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_rejected)));
                paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.error_state);
                if (Configuration.isPaymentDetailsResultEnable()){
                    paymentDetailsResultView.setVisibility(View.VISIBLE);
                    paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
                }
                controlBtn.setText(R.string.dpsdk_ok_button);
                progressBar.setVisibility(View.GONE);
                controlBtn.setOnClickListener(onFinishClickListener);
                break;
            case COMPLETED:
                L.d("handleFinalStatus -> FragmentResult.COMPLETED");
                waitingTimer.cancel();
                progressBar.setVisibility(View.GONE);
                paymentStatusResultView.setVisibility(View.VISIBLE);
                paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));
                paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_executed);
                paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_executed)));
                paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.correct_state);
                if (Configuration.isPaymentDetailsResultEnable()){
                    paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));
                    paymentDetailsResultView.setVisibility(View.VISIBLE);
                }
                controlBtn.setText(R.string.dpsdk_ok_button);
                controlBtn.setOnClickListener(onFinishClickListener);
                break;
        }
    }

    private void handleStatus(PaymentResult result) {

        // The incoming result is stored before any view is drawn, for every state.
        saveTransactionResults(result);
        StateType state = result.getStateType();
        // REJECTED and COMPLETED draw a final view at once; NEW and PROCESSING draw a waiting view
        // and start polling.
        switch (state) {
            case REJECTED:
                L.d("ResultFragment.REJECTED");
                initRejectedStateView();
                break;
            case COMPLETED:
                L.d("ResultFragment.COMPLETED");
                initCompletedStateView(result);
                break;
            case NEW:
                L.d("ResultFragment.NEW");
                initNewStateView();
                break;
            case PROCESSING:
                L.d("ResultFragment.PROCESSING");
                initProcessingStateView(result);
                break;
        }
    }

    private void initCompletedStateView(PaymentResult result) {

        OnClickHelper.handleOneClick(result);

        paymentStatusResultView.setVisibility(View.VISIBLE);
        paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));
        paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_executed);
        paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_executed)));
        paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.correct_state);
        if (Configuration.isPaymentDetailsResultEnable()){
            paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusCompleted()));
            paymentDetailsResultView.setVisibility(View.VISIBLE);
        }
        controlBtn.setText(R.string.dpsdk_ok_button);
        controlBtn.setOnClickListener(onFinishClickListener);
    }

    /**
     * The details view is hidden here whatever Configuration says; it shows again only when a poll
     * ends in REJECTED or COMPLETED, the timer runs out or the user stops waiting.
     */
    private void initNewStateView() {

        paymentStatusResultView.setVisibility(View.VISIBLE);
        paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
        paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_waiting);
        paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_waiting)));
        paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.info_state);
        paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
        paymentDetailsResultView.setVisibility(View.GONE);
        controlBtn.setText(R.string.dpsdk_button_status_text);
        // Polling starts here, and the button now stops it through onWaitingStopClickListener
        // instead of closing the screen.
        waitingTimer_Tick();
        progressBar.setVisibility(View.VISIBLE);
        controlBtn.setOnClickListener(onWaitingStopClickListener);
    }

    /**
     * Draws the same waiting view as initNewStateView, except for the colours and the
     * handleOneClick call on the result.
     */
    private void initProcessingStateView(PaymentResult result) {

        OnClickHelper.handleOneClick(result);

        paymentStatusResultView.setVisibility(View.VISIBLE);
        paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessing()));
        paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_waiting);
        paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_waiting)));
        paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.info_state);
        paymentDetailsResultView.setVisibility(View.GONE);
        controlBtn.setText(R.string.dpsdk_button_status_text);
        waitingTimer_Tick();
        progressBar.setVisibility(View.VISIBLE);
        controlBtn.setOnClickListener(onWaitingStopClickListener);
    }

    private void initRejectedStateView() {

        paymentStatusResultView.setVisibility(View.VISIBLE);
        paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
        paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_rejected);
        paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_rejected)));
        paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.error_state);
        if (Configuration.isPaymentDetailsResultEnable()){
            paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusRejected()));
            paymentDetailsResultView.setVisibility(View.VISIBLE);
        }
        controlBtn.setText(R.string.dpsdk_ok_button);
        progressBar.setVisibility(View.GONE);
        controlBtn.setOnClickListener(onFinishClickListener);
    }

    /**
     * Stops polling early and shows the waiting state; cancel stops only future ticks, so a poll
     * thread already running can still draw a final REJECTED or COMPLETED view afterwards.
     */
    View.OnClickListener onWaitingStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: onWaitingStopClickListener");
            waitingTimer.cancel();

            progressBar.setVisibility(View.GONE);
            paymentStatusResultView.setVisibility(View.VISIBLE);
            paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessingRealisationWaiting()));
            paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_waiting);
            paymentStatusResultView.getPaymentStatusDescriptionTv().setText(setStatusText(getString(R.string.dpsdk_state_detail_waiting)));
            paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.info_state);
            controlBtn.setText(R.string.dpsdk_button_status_text);
            if (Configuration.isPaymentDetailsResultEnable()){
                paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessingRealisationWaiting()));
                paymentDetailsResultView.setVisibility(View.VISIBLE);
            }
            // This second setText wins, so the button reads OK and closes the screen on the next
            // click.
            controlBtn.setText(R.string.dpsdk_ok_button);
            controlBtn.setOnClickListener(onFinishClickListener);
        }
    };

    /**
     * Sends the last result held in the field together with an OK ProcessResult, whatever the
     * payment's state, then clears DataManager and closes the activity; the event is built before
     * clear runs.
     */
    View.OnClickListener onFinishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: onFinishClickListener");
            de.greenrobot.event.EventBus.getDefault().post(new PaymentEndedEventArgs(paymentResult, new ProcessResult(ProcessResultType.OK)));

            AppSDK.getInstance().getDataManager().clear();
            getActivity().finish();
        }
    };

    /**
     * Polling ends with the screen: no tick starts a status request after this.
     */
    @Override
    public void onDestroy() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        super.onDestroy();
    }

    //timer
    public class WaitingTimer extends CountDownTimer {

        public WaitingTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {

            // Reached when 30 seconds pass without a REJECTED or COMPLETED poll: the view settles
            // on waiting with the OK button, and the description keeps the text of the last view
            // drawn.
            progressBar.setVisibility(View.GONE);
            paymentStatusResultView.setVisibility(View.VISIBLE);
            paymentStatusResultView.getPaymentStatusTv().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusNew()));
            paymentStatusResultView.getStatusIcon().setImageResource(R.drawable.info_state);
            paymentStatusResultView.getPaymentStatusTv().setText(R.string.dpsdk_payment_state_waiting);
            controlBtn.setText(R.string.dpsdk_button_status_text);
            if (Configuration.isPaymentDetailsResultEnable()){
                paymentDetailsResultView.getGeneraTransactionStatus().setTextColor(Color.parseColor(AppSDK.getInstance().getPreferencesManager().getColorStatusProcessingRealisationWaiting()));
                paymentDetailsResultView.setVisibility(View.VISIBLE);
            }
            controlBtn.setText(R.string.dpsdk_ok_button);
            controlBtn.setOnClickListener(onFinishClickListener);
            controlBtn.setText(R.string.dpsdk_ok_button);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The activity is taken on the UI thread while the screen is alive; onDestroy cancels
            // the timer, so no tick runs after it.
            final Activity activity = getActivity();
            // poll the transaction status off the UI thread on every tick
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Polls run one at a time, in tick order, even when a request takes longer
                    // than the tick interval.
                    synchronized (ResultFragment.this) {
                        try {

                            // This replaces the shared paymentResult field from a background thread;
                            // the next poll and setStatusText both read whichever result was stored
                            // last.
                            paymentResult = PaymentManager.getInstance().getTransactionStatus(paymentResult.getRecipientId(),
                                    paymentResult.getToken(),
                                    paymentResult.getNumber(),
                                    paymentResult.getPaymentLanguage());
                            paymentResult.setControl(paymentModel.getControl());

                            saveTransactionResults(paymentResult);
                            // A final local is needed for the inner Runnable, and it keeps this
                            // poll's result even if the next poll replaces the field first.
                            final PaymentResult result = paymentResult;

                            // View updates must happen on the UI thread, so the result is handed back
                            // through runOnUiThread; a screen already gone shows nothing.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (isAdded()) {
                                        determineFinalStatus(result);
                                    }
                                }
                            });

                        } catch (PaymentOperationException e) {
                            // A failed poll only logs; the field keeps its previous result, so the
                            // next tick retries with the same parameters.
                            L.d("PaymentOperationException: ".concat(String.valueOf(e.getErrorCode())));
                            L.d("PaymentOperationException: " + e.getDetails());
                        } catch (NoConnectionException e) {
                            L.d("NoConnectionException" + e.toString());
                            L.d("sending request... failure!");
                            L.d("ErrorUrl: " + e.getUrl());
                            L.d("ErrorMessage: " + e.getMessage());
                        }
                    }
                }
            }).start();
        }
    }

    private void determineStatus() {

        paymentDetailsResultView.setPaymentResultView(paymentResult);
        if(paymentResult != null) {
            // The control value from the payment model is copied onto the result before it is
            // saved and drawn.
            paymentResult.setControl(paymentModel.getControl());
            handleStatus(paymentResult);
        }
    }

    /**
     * Fills in the recipient id, then writes the result through DBHelper only when Configuration
     * enables saving; an SQLException is logged and not rethrown, so callers go on to draw the
     * result.
     */
    public void saveTransactionResults(PaymentResult paymentResult_local) {

        try {
            addMissingData(paymentResult_local);
            if (Configuration.isSaveTransactionResultsMethod()){

                AppSDK.getInstance().getDBHelper().updatePaymentResult(paymentResult_local);
            }
        } catch (SQLException e) {
            L.d(TAG + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addMissingData(PaymentResult result) {

        // The recipient id always comes from the current payment model, overwriting whatever the
        // result held.
        result.setRecipientId(AppSDK.getInstance().getDataManager().getPaymentModel().getRecipientId());
    }
}
