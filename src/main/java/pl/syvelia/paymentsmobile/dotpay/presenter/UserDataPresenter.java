/*
 * Feeds the payer-data screen from the shared payment model and records a payment the user left
 * unfinished. It passes the model's details and description to its View to draw the header, lets
 * the view pick a form section, and stores the sender data the user enters. saveTransaction builds
 * the interrupted-payment record and hands it to addPaymentResult, which adds the recipient id and
 * writes the record only when Configuration enables saving results.
 */
package pl.syvelia.paymentsmobile.dotpay.presenter;

import android.content.Context;

import java.sql.SQLException;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentDetails;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

public class UserDataPresenter extends BasePresenter<UserDataPresenter.View> {

	private static final String TAG = UserDataPresenter.class.getName();
	/**
	 * Captured once when the presenter is built; initSenderInformation and saveTransaction fetch
	 * the model from the data manager at call time instead.
	 */
	PaymentModel mPaymentModel = AppSDK.getInstance().getDataManager().getPaymentModel();

	@Override
	public void onLoad() {
		super.onLoad();
	}

	@Override
	public void takeView(View contextView) {
		super.takeView(contextView);

	}


	@Override
	protected boolean hasView() {
		return super.hasView();
	}

	@Override
	public void dropView() {
		super.dropView();
	}

	/**
	 * Redraws only the header; loadForms does the same and then lets the view choose the form
	 * section from the whole model.
	 */
	public void validateInputs(){
		view.showHeaderSection(mPaymentModel.getPaymentDetails(),mPaymentModel.getDescription());
	}

	public void loadForms(){
		view.showHeaderSection(mPaymentModel.getPaymentDetails(),mPaymentModel.getDescription());
		view.showAppropriateFormSection(mPaymentModel);
	}

	public void initSenderInformation(Map<String,String> data){
		AppSDK.getInstance().getDataManager().getPaymentModel().setSenderInformation(data);
	}

	/**
	 * The record is marked new, of type payment, interrupted and without transaction info;
	 * SyncService.checkTransactionWithMissingData flips those two flags once it gets a token for
	 * such a record.
	 */
	public void saveTransaction(Context context){
		PaymentResult paymentResult  = new PaymentResult();
		paymentResult.setStatus_i18n(context.getString(R.string.dpsdk_payment_interruption_status));
		paymentResult.setStatus("new");
		paymentResult.setType_i18n(context.getString(R.string.dpsdk_payment_interruption_type));
		paymentResult.setType("payment");
		paymentResult.setIsTransactionInterrupted(true);
		paymentResult.setHasTransactionInfo(false);
		paymentResult.setCreation_datetime(DateHelper.generateDate());
		addMissingData(paymentResult,AppSDK.getInstance().getDataManager().getPaymentModel());
		AppSDK.getInstance().getDataManager().setPaymentResult(paymentResult);
		addPaymentResult(paymentResult);
	}

	public void addPaymentResult(PaymentResult paymentResult) {
		// A SQLException is logged and swallowed, so callers never learn whether the record was
		// stored.
		try {
			addMissingData(paymentResult);
			if (Configuration.isSaveTransactionResultsMethod()) {
				AppSDK.getInstance().getDBHelper().updatePaymentResult(paymentResult);
			}
		} catch (SQLException e) {
			L.d(TAG + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * The model must have a last selected channel, since its string id is read without a check.
	 */
	private void addMissingData(PaymentResult paymentResult, PaymentModel pm) {
		paymentResult.setAmount(pm.getStringAmount());
		paymentResult.setDescription(pm.getDescription());
		paymentResult.setCurrency(pm.getCurrency());
		paymentResult.setControl(pm.getControl());
		paymentResult.setChannel_id(pm.getLast_selected_channel().get_channel_string_id());
	}

	private void addMissingData(PaymentResult paymentResult) {
		paymentResult.setRecipientId(AppSDK.getInstance().getDataManager().getPaymentModel().getRecipientId());
		
	}

	public interface View {

		 void showHeaderSection(PaymentDetails details, String description);

		void showAppropriateFormSection(PaymentModel paymentModel);

	}

}
