/*
 * Builds the SDK's dialogs and snackbars: a calendar picker fragment linked to a target fragment,
 * a CVV entry dialog styled from Configuration, a payment-history detail dialog filled from a
 * PaymentResult, yes/no alert dialogs, and long-duration snackbars. The history dialog and both
 * alert builders return their Dialog unshown, so the caller decides when to show it. Every other
 * method shows what it builds before returning.
 */
package pl.syvelia.paymentsmobile.dotpay.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.adapter.AdditionalInfoAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.RelatedOperationAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.AdditionalInfoInflater;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.RelatedOperationInflater;
import pl.syvelia.paymentsmobile.dotpay.fragment.CalendarFragmentDialog;
import pl.syvelia.paymentsmobile.dotpay.listener.OnReadCvvValue;
import pl.syvelia.paymentsmobile.dotpay.model.Date;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.view.PaymentDetailsView;

public final class DialogFactory {

	public static void createCalendarDialog(Fragment target,FragmentManager fragmentManager,Date date) {

		CalendarFragmentDialog calendarFragmentDialog = CalendarFragmentDialog.newInstance(date);
		// Links the dialog to target with request code 0 so CalendarFragmentDialog can reach it
		// through its target fragment. The tag passed to show is empty, so the dialog cannot be
		// found by tag later.
		calendarFragmentDialog.setTargetFragment(target,0);
		calendarFragmentDialog.show(fragmentManager,"");
	}

	/**
	 * The OK button neither reads nor validates the CVV here and never dismisses the dialog. It
	 * passes the activity, the input field and the dialog to onReadCvvValue, which is left to
	 * handle both.
	 */
	public static void createCustomCVVDialog(final Activity context, String mask, final OnReadCvvValue onReadCvvValue) {
		final Dialog dialog = new Dialog(context);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dpsdk_cvv_dialog);
		final TextView maskNumDialog = (TextView)dialog.findViewById(R.id.maskNumDialog);
		final Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
		final EditText credit_card_security_codeEv = (EditText) dialog.findViewById(R.id.credit_card_security_codeEv);
		// Shows the masked card number so the user can see which card the CVV belongs to.
		maskNumDialog.setText(mask);

		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReadCvvValue.getCvv(context,credit_card_security_codeEv,dialog);
			}
		});

		setCvvDialogStyle(context, dialogButtonOK);
		KeyboardHelper.showSoftKeyboardOnDialog(context,dialog);
		dialog.show();
	}

	/**
	 * The positive button has a null listener, so pressing it only closes the dialog. The details
	 * view and the section containers all come from the single layout passed to setView.
	 */
	public static Dialog createHistoryDetailDialog(Context context, PaymentResult paymentResult) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setPositiveButton(R.string.dpsdk_ok_button, null);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because AlertDialog supplies its own container through
		// setView.
		View view = li.inflate(R.layout.dpsdk_details_dialog, null);
		LinearLayout additionalInfoContainerLl = (LinearLayout)view.findViewById(R.id.additionalInfoContainerDialogLl);
		PaymentDetailsView paymentDetailsView = (PaymentDetailsView) additionalInfoContainerLl.findViewById(R.id.paymentDetailsView);
		populatePaymentDetail(paymentResult, paymentDetailsView);

		// Adds the related-operation and additional-info sections to the same container that holds
		// the details view, using adapters built on this context.
		PaymentResultSectionHelper.populateSections(
				paymentResult,
				additionalInfoContainerLl,
				new RelatedOperationAdapter(new RelatedOperationInflater(context),context),
				new AdditionalInfoAdapter(new AdditionalInfoInflater(context),context)
		);

		dialog.setView(view);

		return dialog.create();
	}

    /**
     * AlertDialog places buttons by role, not by builder order, so this dialog and
     * createSimpleOkNoErrorDialog have the same layout. Here the negative answer dismisses
     * explicitly, while there it has a null listener; AlertDialog closes the dialog after any
     * button either way.
     */
    public static Dialog createSimpleOkErrorDialog(Context context, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.dpsdk_negative_dialog_answer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dpsdk_positive_dialog_answer, clickListener);

        return dialog.create();
    }

	public static Dialog createSimpleOkNoErrorDialog(Context context, String message, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.dpsdk_positive_dialog_answer, clickListener)
				.setNegativeButton(R.string.dpsdk_negative_dialog_answer, null);

		return dialog.create();
	}

    public static void createSimpleSnackBarInfo(View currentView, String message) {

        // Snackbar.make walks up from currentView to find a parent to attach to, so the view must
        // already be in a laid-out hierarchy.
        Snackbar snackbar = Snackbar.make(currentView, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

	public static void createSimpleSnackBarInfoWithCallback(View currentView,
															String message,
															Snackbar.Callback callback) {

		Snackbar snackBar = Snackbar.make(currentView, message, Snackbar.LENGTH_LONG);
		// The callback is added before show so it also receives the shown event.
		snackBar.addCallback(callback);
		snackBar.show();
	}

    public static void createSnackBarWithAction(View currentView, String message, String actionButtonText, View.OnClickListener actionButtonAction){
            Snackbar snackBar = Snackbar.make(currentView, message, Snackbar.LENGTH_LONG);
            // Tapping the action runs actionButtonAction and dismisses the snackbar.
            snackBar.setAction(actionButtonText, actionButtonAction);
            snackBar.show();
    }

	private static void populatePaymentDetail(PaymentResult paymentResult, PaymentDetailsView paymentDetailsView) {
		paymentDetailsView.setPaymentResult(paymentResult);
	}

	private static void setCvvDialogStyle(Activity context,Button dialogButtonOK){
        // Background and text color come from Configuration, so the CVV button follows the SDK's
        // configured button colors.
        ResourcesHelper.setButtonStyle(dialogButtonOK, Configuration.getButtonBackgroundColorResource());
        dialogButtonOK.setTextColor(ResourcesHelper.getColor(context,Configuration.getButtonTitleTextColor()));
    }
}
