/*
 * Runs the main payment flow inside one fragment container. setCurrentFragment is the single
 * switch point: it records the current Step and shows the fragment for it, or leaves for the
 * result screen. Progress comes from EventBus ResultEvents, received only between onStart and
 * onStop: sync events toggle a loading dialog, web results lead to the result step, and channel
 * changes pick a transfer screen from a MIME type. The Step also drives the back key. Backing out
 * of an in-progress step asks for confirmation, then loads an operation token and records the
 * payment as interrupted before showing the result.
 */
package pl.syvelia.paymentsmobile.dotpay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.enums.MimeType;
import pl.syvelia.paymentsmobile.dotpay.enums.ProcessResultType;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentEndedEventArgs;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.events.SyncEvent;
import pl.syvelia.paymentsmobile.dotpay.events.TransferChannelChangedEvent;
import pl.syvelia.paymentsmobile.dotpay.events.WebResultEvent;
import pl.syvelia.paymentsmobile.dotpay.fragment.TransferFragment;
import pl.syvelia.paymentsmobile.dotpay.fragment.TransferParentFragment;
import pl.syvelia.paymentsmobile.dotpay.fragment.UserDataFragment;
import pl.syvelia.paymentsmobile.dotpay.fragment.WebViewFragment;
import pl.syvelia.paymentsmobile.dotpay.loader.AsyncResult;
import pl.syvelia.paymentsmobile.dotpay.loader.OperationTokenResultLoader;
import pl.syvelia.paymentsmobile.dotpay.model.Json.OperationTokenResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.model.Step;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.BundleHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.DialogFactory;
import pl.syvelia.paymentsmobile.dotpay.utils.OnClickHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;

public class PaymentActivity extends BaseActivity implements UserDataFragment.OnChannelClickedListener {

    /**
     * Intent extra key; setUpView compares its int value with CARD_REGISTRATION_EVENT_FLAG to
     * start directly on the web redirection step.
     */
    public static final String PAYMENT_EVENT_KEY = "PAYMENT_EVENT_KEY";
    public static final String CARD_REGISTRATION_EVENT_KEY = "CARD_REGISTRATION_EVENT_KEY";
    public static final int CARD_REGISTRATION_EVENT_FLAG = 1;

    /**
     * Written only by setCurrentFragment and read by onBackKeyPressed to decide what back does.
     */
    private Step currentDotPayStepStep;

    Toolbar toolbar;

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ResourcesHelper.getColor(this, Configuration.getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ResourcesHelper.getColor(this, Configuration.getToolBarTitleTextColor()));
        toolbar.setTitle(R.string.dpsdk_payment_title_header);
        setSupportActionBar(toolbar);
    }

    public Step getCurrentDotPayStepStep() {
        return currentDotPayStepStep;
    }

    /**
     * Chooses the transfer screen from the instruction resource's MIME type. TEXT_HTML opens the
     * parent transfer screen, while PDF and TEL open the plain transfer screen. Any other type
     * returns and leaves the current step unchanged.
     */
    private void defineTransferType(MimeType mimeType) {
        Step step;
        switch (mimeType) {
            case TEXT_HTML:
                step = Step.TRANSFER_PARENT_FRAGMENT;
                break;
            case APPLICATION_PDF:
            case TEL:
                step = Step.TRANSFER_FRAGMENT;
                break;
            default:
                return;
        }
        setCurrentFragment(step, null);
    }

    private void startPaymentResultActivity() {
        startActivity(new Intent(PaymentActivity.this, PaymentResultActivity.class));
    }

    /**
     * Stores the result and moves to the result step in a Handler message rather than directly.
     * The Handler uses the calling thread's looper, so this runs after the loader callback has
     * returned.
     */
    private void initResultFragment(final PaymentResult paymentResult, final PaymentModel paymentModel) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);
                setCurrentFragment(Step.PAYMENT_RESULT_ACTIVITY, null);
            }
        };
        handler.sendEmptyMessage(1);
    }

    private void saveOrUpdate(PaymentResult payResult) {
        addPaymentResult(payResult);
    }

    /**
     * Used when the result screen is disabled. It copies control from the payment model, saves the
     * result, and posts PaymentEndedEventArgs with an OK process result.
     */
    private void finishAndThrowPaymentResult(PaymentResult payResult) {
        payResult.setControl(AppSDK.getInstance().getDataManager().getPaymentModel().getControl());
        saveOrUpdate(payResult);
        OnClickHelper.handleOneClick(payResult);
        EventBus.getDefault().post(new PaymentEndedEventArgs(payResult, new ProcessResult(ProcessResultType.OK)));
        // The data manager is cleared only after the steps above, because they still read the
        // payment model from it.
        AppSDK.getInstance().getDataManager().clear();
        finish();
    }

    /**
     * Loader callbacks that fetch an operation token for a payment the user has interrupted.
     * getOperationTokenResult starts them.
     */
    private LoaderManager.LoaderCallbacks<AsyncResult<OperationTokenResult, Exception>> operationTokenCallback = new LoaderManager.LoaderCallbacks<AsyncResult<OperationTokenResult, Exception>>() {
        @Override
        public Loader<AsyncResult<OperationTokenResult, Exception>> onCreateLoader(int id, Bundle args) {
            PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
            // Request parameters are taken from the shared payment model, including the string id
            // of the last selected channel.
            return new OperationTokenResultLoader(PaymentActivity.this, paymentModel.getRecipientId(), paymentModel.getStringAmount(),
                    paymentModel.getCurrency(), paymentModel.getControl(), paymentModel.getLast_selected_channel().get_channel_string_id());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<OperationTokenResult, Exception>> loader, AsyncResult<OperationTokenResult, Exception> data) {
            dismissProgressDialog();
            PaymentResult paymentResult = new PaymentResult();
            paymentResult.setHasTransactionInfo(false);
            final PaymentModel paymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();
            // The result always starts out marked as interrupted, with no transaction info until
            // token data arrives.
            paymentResult.setIsTransactionInterrupted(true);
            if (data.getException() != null) {
                loader.reset();
            }
            // On success the token's number, creation time and token are copied in with status
            // "new". The amount, description, currency and control are filled from the model. The
            // result is then saved and the result step is shown.
            if (data.getData() != null) {
                OperationTokenResult opr = data.getData();
                paymentResult.setToken(opr.getToken());
                paymentResult.setNumber(opr.getNumber());
                paymentResult.setCreation_datetime(opr.getCreation_datetime());
                paymentResult.setStatus_i18n(getString(R.string.dpsdk_payment_interruption_status));
                paymentResult.setStatus("new");
                paymentResult.setHasTransactionInfo(true);
                addMissingData(paymentResult, paymentModel);
                saveOrUpdate(paymentResult);
                initResultFragment(paymentResult, paymentModel);

            } else {
                // Without data the loader is reset and no navigation happens. The progress dialog
                // was already dismissed above, so the user stays on the current step.
                loader.reset();
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<OperationTokenResult, Exception>> loader) {

        }

    };

    /**
     * Shows a progress dialog that the user cannot cancel. onLoadFinished dismisses it before
     * handling the result. The loader is restarted, so each confirmation asks for the token again.
     */
    private void getOperationTokenResult() {
        showProgressDialog(R.string.dpsdk_progress_info);
        getSupportLoaderManager().restartLoader(0, null, operationTokenCallback);
    }

    /**
     * SHOW_DIALOG only shows the loading dialog. HIDE_DIALOG dismisses it and moves to the web
     * redirection step. Other statuses are ignored.
     */
    private void goToSyncEvent(SyncEvent event) {
        switch (event.getStatus()) {
            case SyncEvent.HIDE_DIALOG:
                dismissProgressDialog();
                setCurrentFragment(Step.WEB_REDIRECTION_FRAGMENT, null);
                break;
            case SyncEvent.SHOW_DIALOG:
                showProgressDialog(R.string.dpsdk_loading_dialog);
                break;
        }

    }

    /**
     * Both branches go to the result step. When the launching intent carries the card registration
     * flag, a card-flag bundle is passed along; otherwise the bundle is null.
     */
    private void goToPaymentResult() {
        Step step;
        Bundle bundle;
        if (BundleHelper.hasCreditCardRegistrationFlag(getIntent().getExtras())) {
            step = Step.PAYMENT_RESULT_ACTIVITY;
            bundle = BundleHelper.createCreditCardFlagBundle();
        } else {
            step = Step.PAYMENT_RESULT_ACTIVITY;
            bundle = null;
        }
        setCurrentFragment(step, bundle);
    }

    /**
     * Only the first instruction resource's MIME type decides the transfer screen.
     */
    private void gotToTransferChannelChangeEvent() {
        defineTransferType(AppSDK.getInstance().getDataManager().getPaymentModel()
                .getPaymentInstructionResult().getPaymentInstruction().getInstructionResources().get(0).parseMimeType());
    }

    /**
     * Called by EventBus on the main thread. The instanceof chain dispatches on the concrete event
     * type, and other ResultEvents are ignored.
     */
    public void onEventMainThread(ResultEvent event) {
        if (event instanceof SyncEvent) {
            goToSyncEvent((SyncEvent) event);
        } else if (event instanceof WebResultEvent) {
            goToPaymentResult();
        } else if (event instanceof TransferChannelChangedEvent) {
            gotToTransferChannelChangeEvent();
        }
    }

    @Override
    public void onChannelClicked() {
        setChannelControl();
    }

    @Override
    protected void onStop() {
        // Registration is paired with onStart, so events posted while the activity is stopped are
        // not delivered here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to the step-based handler, whose result is returned.
        // Repeats and other keys get the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return onBackKeyPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Always returns true, so the system never handles the back key itself here. On the payment
     * form step the activity finishes and the shared data is cleared. Steps with a payment in
     * progress show the interruption dialog. Any other step returns to the payment form.
     */
    public boolean onBackKeyPressed() {
        Step currentStep = getCurrentDotPayStepStep();
        switch (currentStep) {
            case PAYMENT_FRAGMENT:
                finish();
                AppSDK.getInstance().getDataManager().clear();
                break;
            case WEB_REDIRECTION_FRAGMENT:
            case TRANSFER_FRAGMENT:
            case TRANSFER_PARENT_FRAGMENT:
            case TRANSFER_BANK_WEB_VIEW_FRAGMENT:
                createSimpleOkErrorDialog();
                break;
            default:
                setCurrentFragment(Step.PAYMENT_FRAGMENT, null);
                break;
        }
        return true;
    }

    /**
     * Opens the channel's own activity class if the model has one, otherwise the payment method
     * list. The animation runs and then this activity finishes.
     */
    private void setChannelControl() {
        Class channelClass = AppSDK.getInstance().getDataManager().getPaymentModel().getChannelClass();
        if (channelClass == null) {
            startActivity(new Intent(PaymentActivity.this, PaymentMethodsActivity.class));
        } else {
            startActivity(new Intent(PaymentActivity.this, channelClass));
        }
        AnimationHelper.startAnimatedActivity(this, AnimationHelper.AnimationDirection.RIGHT_LEFT);
        finish();
    }

    @Override
    public void setUpView(Bundle savedInstanceState) {
        setContentView(R.layout.dpsdk_activity_main);
        initToolBar();
        Intent intent = getIntent();
        // A PAYMENT_EVENT_KEY value of 1 starts on web redirection with the card flag bundle. No
        // extras, or any other value, starts on the payment form.
        if (intent.getExtras() != null && intent.getExtras().getInt(PAYMENT_EVENT_KEY) == CARD_REGISTRATION_EVENT_FLAG) {
            setCurrentFragment(Step.WEB_REDIRECTION_FRAGMENT, BundleHelper.createCreditCardFlagBundle());
        } else {
            setCurrentFragment(Step.PAYMENT_FRAGMENT, null);
        }
    }

    private void startUserDataFragment() {
        AnimationHelper.startAnimatedFragment(this, R.id.fragment_container, new UserDataFragment(), false);
    }

    private void startTransferFragment() {
        final TransferFragment fragment = new TransferFragment();
        AnimationHelper.startAnimatedFragment(this, R.id.fragment_container, fragment, true);
        toolbar.setTitle(R.string.dpsdk_payment_detail_title_header);
    }

    private void startWebViewFragment() {
        AnimationHelper.startAnimatedFragment(this, R.id.fragment_container, WebViewFragment.newInstance(), true);
        toolbar.setTitle(R.string.dpsdk_web_form_title);
    }

    private void startTransferParentFragment() {
        final TransferParentFragment fragment = new TransferParentFragment();
        AnimationHelper.startAnimatedFragment(this, R.id.fragment_container, fragment, true);
        toolbar.setTitle(R.string.dpsdk_payment_detail_title_header);
    }

    /**
     * Confirming the interruption dialog starts the token request that records the payment as
     * interrupted.
     */
    public void createSimpleOkErrorDialog() {
        DialogFactory.createSimpleOkNoErrorDialog(this, getString(R.string.dpsdk_payment_interruption), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getOperationTokenResult();
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow calls onBackPressed, not onBackKeyPressed, so the step-based handling
        // applies only to the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The step is stored before the switch, so back handling sees the new step even for cases that
     * only change the title.
     */
    private void setCurrentFragment(Step step, Bundle extras) {
        this.currentDotPayStepStep = step;
        switch (currentDotPayStepStep) {
            // This step only changes the action bar title; no fragment is started.
            case TRANSFER_BANK_WEB_VIEW_FRAGMENT:
                getSupportActionBar().setTitle(R.string.dpsdk_payment_detail_title_header);
                break;
            case PAYMENT_FRAGMENT:
                startUserDataFragment();
                break;
            case WEB_REDIRECTION_FRAGMENT:
                startWebViewFragment();
                break;
            case TRANSFER_FRAGMENT:
                startTransferFragment();
                break;
            case TRANSFER_PARENT_FRAGMENT:
                startTransferParentFragment();
                break;
            // If the result screen is enabled, the activity finishes and PaymentResultActivity is
            // started. Otherwise the stored payment result is ended and posted at once.
            case PAYMENT_RESULT_ACTIVITY: {
                if (Configuration.isPaymentResultEnabled()) {
                    finish();
                    AnimationHelper.startAnimatedActivity(this, AnimationHelper.AnimationDirection.RIGHT_LEFT);
                    startPaymentResultActivity();
                } else {
                    PaymentResult paymentResult = AppSDK.getInstance().getDataManager().getPaymentResult();
                    finishAndThrowPaymentResult(paymentResult);
                }
            }
            break;
        }
    }

    /**
     * Always sets the recipient id. It writes to the database only when saving transaction results
     * is enabled.
     */
    public void addPaymentResult(PaymentResult payResult) {
        try {
            addMissingData(payResult);
            if (Configuration.isSaveTransactionResultsMethod()) {
                AppSDK.getInstance().getDBHelper().updatePaymentResult(payResult);
            }
        } catch (SQLException e) {
            // A database failure is only printed; the caller still goes on to navigate.
            e.printStackTrace();
        }
    }

    private void addMissingData(PaymentResult payResult) {
        payResult.setRecipientId(AppSDK.getInstance().getDataManager().getPaymentModel().getRecipientId());
    }

    /**
     * Copies the amount, description, currency and control from the model. The one-argument
     * overload adds the recipient id when the result is saved.
     */
    private void addMissingData(PaymentResult paymentResult, PaymentModel paymentModel) {
        paymentResult.setAmount(paymentModel.getStringAmount());
        paymentResult.setDescription(paymentModel.getDescription());
        paymentResult.setCurrency(paymentModel.getCurrency());
        paymentResult.setControl(paymentModel.getControl());

    }
}
