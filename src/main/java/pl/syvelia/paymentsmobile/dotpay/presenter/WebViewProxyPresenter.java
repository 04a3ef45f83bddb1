/*
 * Forwards one-click payment and card registration requests unchanged to the attached View, which
 * does the actual posting; the presenter keeps no state.
 */
package pl.syvelia.paymentsmobile.dotpay.presenter;

import pl.syvelia.paymentsmobile.dotpay.model.PaymentCardData;

public class WebViewProxyPresenter extends BasePresenter<WebViewProxyPresenter.View> {

	public void payWithOneClickData(){
		view.postOnOneClickData();
	}

	public void registerCreditCard(String url,String headers,String content,String ccNumber,PaymentCardData paymentCardData){
		view.postOnRegistrationData(url,headers,content,ccNumber,paymentCardData);
	}

	public interface View {
		void postOnOneClickData();

		void postOnRegistrationData(String url, String headers, String content,String ccNumber,PaymentCardData paymentCardData);
	}
}
