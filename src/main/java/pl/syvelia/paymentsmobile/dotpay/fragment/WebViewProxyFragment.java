package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.activity.WebViewProxyActivity;
import pl.syvelia.paymentsmobile.dotpay.db.DBHelper.CardState;
import pl.syvelia.paymentsmobile.dotpay.events.CardRegistrationEvent;
import pl.syvelia.paymentsmobile.dotpay.events.PaymentCardRegisteredEvent;
import pl.syvelia.paymentsmobile.dotpay.events.ResultEvent;
import pl.syvelia.paymentsmobile.dotpay.model.Json.ErrorCode;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;
import pl.syvelia.paymentsmobile.dotpay.model.ProcessResult;
import pl.syvelia.paymentsmobile.dotpay.utils.CreditCardInfoDataMapper;
import pl.syvelia.paymentsmobile.dotpay.view.WebViewProxy;

/**
 * Hosts the WebViewProxy that posts a one-click payment or a card registration; once the
 * registered card is confirmed (or the wait runs out) it reports the registration result.
 */
public class WebViewProxyFragment extends BaseFragment {
    private WebViewProxy webViewProxy;

    public static WebViewProxyFragment newInstance(Bundle paymentData) {
        WebViewProxyFragment fragment = new WebViewProxyFragment();
        fragment.setArguments(paymentData);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dpsdk_fragment_web_view_proxy, container, false);
        webViewProxy = (WebViewProxy) root.findViewById(R.id.webViewProxy);
        webViewProxy.setActivity(this);
        showSpinnerLoader(getString(R.string.dpsdk_progress_info));
        Bundle data = getArguments() != null ? getArguments() : new Bundle();
        if (data.getInt(WebViewProxyActivity.PROCESS_TYPE) == WebViewProxyActivity.REGISTRATION_TYPE) {
            webViewProxy.postData(data.getString(WebViewProxyActivity.MERCHANT_ID), data.getString(WebViewProxyActivity.CURRENCY),
                    data.getString(WebViewProxyActivity.LANGUAGE), data.getString(WebViewProxyActivity.EMAIL),
                    (PaymentCardData) data.getParcelable(WebViewProxyActivity.PAYMENT_CARD_DATA));
        } else {
            webViewProxy.postOneClickDataData();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(ResultEvent resultEvent) {
        if (!(resultEvent instanceof PaymentCardRegisteredEvent)) return;
        CardRegistrationEvent event;
        if (((PaymentCardRegisteredEvent) resultEvent).getCardState() == CardState.ACTIVE) {
            webViewProxy.cancelTask();
            AppSDK.registerPaymentCard(webViewProxy.getCreditCardInfo());
            event = new CardRegistrationEvent(CreditCardInfoDataMapper.transform(webViewProxy.getCreditCardInfo()));
            event.setCardRegistrationResultType(CardRegistrationEvent.CardRegistrationResultType.OK);
        } else {
            hideSpinnerLoader();
            ErrorCode errorCode = new ErrorCode();
            errorCode.setErrorCode(ProcessResult.UNKNOWN_ERROR);
            errorCode.setDetail(getString(R.string.dpsdk_lack_of_payment_card_message));
            event = new CardRegistrationEvent(errorCode);
            event.setCardRegistrationResultType(CardRegistrationEvent.CardRegistrationResultType.ERROR);
        }
        EventBus.getDefault().post(event);
        getActivity().finish();
    }
}
