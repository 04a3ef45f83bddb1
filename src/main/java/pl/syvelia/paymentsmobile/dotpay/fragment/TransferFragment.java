/*
 * Shows the payment instructions for a transfer channel and lets the user ask for the transaction
 * status. onCreateView binds the views, styles both buttons and wires the control button. It then
 * reads the shared payment model from AppSDK's data manager and picks a layout from the MIME type
 * of the first instruction resource: HTML turns the channel holder into a bank-site link, PDF
 * makes the action button a download, and TEL makes it open the dialer. In these three cases the
 * first instruction's params are listed under its text. A status result from the loader is stored
 * in the data manager, and the result screen then replaces the hosting activity.
 */
package pl.syvelia.paymentsmobile.dotpay.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import pl.syvelia.paymentsmobile.dotpay.AppSDK;
import pl.syvelia.paymentsmobile.dotpay.Configuration;
import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.activity.PaymentResultActivity;
import pl.syvelia.paymentsmobile.dotpay.adapter.ParamsAdapter;
import pl.syvelia.paymentsmobile.dotpay.adapter.inflater.ParamsInflater;
import pl.syvelia.paymentsmobile.dotpay.enums.MimeType;
import pl.syvelia.paymentsmobile.dotpay.events.GoToBankSiteEvent;
import pl.syvelia.paymentsmobile.dotpay.events.OnClipboardListener;
import pl.syvelia.paymentsmobile.dotpay.loader.AsyncResult;
import pl.syvelia.paymentsmobile.dotpay.loader.TransactionStatusLoader;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Instruction;
import pl.syvelia.paymentsmobile.dotpay.model.Json.InstructionResource;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Operation;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Param;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentInstructionResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.PaymentResult;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Payment_instruction;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;
import pl.syvelia.paymentsmobile.dotpay.utils.AnimationHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.Clipboard;
import pl.syvelia.paymentsmobile.dotpay.utils.ResourcesHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.ViewHelper;

/**
 * Use the {@link TransferFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TransferFragment extends Fragment {

	/**
	 * Request code passed to requestPermissions when storage access is not yet granted at the time
	 * of a PDF download tap.
	 */
	private static final int PERMISSIONS_REQ_CODE = 111;
	Button ctrlButton;
	Button transactionPaymentBtn;
	LinearLayout mainHolderLl;
	PaymentModel paymentModel;
	ImageView channelImage;
	TextView iconTv;
	TextView infoPaymentText;
	LinearLayout channelHolder;

	/**
	 * Given to every ParamsInflater this fragment creates. A tap on a param's clipboard icon
	 * copies that param's text and confirms it with a toast.
	 */
	OnClipboardListener onClipboardListener = new OnClipboardListener() {
		@Override
		public void onSelectClipboardIcon(String userInput) {
			copyUserInput(userInput);
		}
	};

	public TransferFragment() {

	}

	public static TransferFragment newInstance() {
		return new TransferFragment();
	}

	/**
	 * Needs the fragment to be attached, because getContext() supplies both the clipboard service
	 * and, in informUser, the toast context.
	 */
	private void copyUserInput(final String str) {
		Clipboard clipboard = new Clipboard((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE));
		clipboard.save(str);
		informUser(str);
	}

	/**
	 * Only HTML lists params with clipboard icons. Any MIME type other than the three handled here
	 * hits the default branch, which leaves the action button, the params section and the
	 * instruction text as the layout defines them.
	 */
	private void determineTransactionVieType(final InstructionResource instruction_resource, MimeType mimeType,
	                                         List<Instruction> instructions) {
		switch (mimeType) {
			case TEXT_HTML:
				initTextHtmlTypeView();
				initPaymentParamView(instructions, true);
				break;
			case APPLICATION_PDF:
				initPdfTypeView(instruction_resource);
				initPaymentParamView(instructions, false);
				break;
			case TEL:
				initTelTypeView(instruction_resource);
				initPaymentParamView(instructions, false);
				break;
			default:
				break;
		}
	}

	/**
	 * Does not download here; it only sets the button's click listener. On API 23 and above, if
	 * either read or write storage permission is missing, the tap asks for write permission only
	 * and returns without downloading. When both are granted, or below API 23, the tap enqueues
	 * the download straight away.
	 */
	private void downloadPDF(final InstructionResource instruction_resource, final Button transactionPaymentBtn) {
		transactionPaymentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int hasReadPermission = getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
					int hasWritePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (hasReadPermission != PackageManager.PERMISSION_GRANTED
							|| hasWritePermission != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQ_CODE);
						return;
					}
				}
				writeFileToExternalStorage(instruction_resource);
			}
		});
	}

	/**
	 * Status queries use the activity's loader manager with id 1. restartLoader drops any earlier
	 * loader under that id, so each tap of the control button starts a new query instead of
	 * getting a cached result.
	 */
	private void getTransactionStatus() {
		final LoaderManager loaderManager = getActivity().getSupportLoaderManager();
		loaderManager.restartLoader(1, null, transactionStatusCallback);
	}

	private void handleFinalStatus() {
		startPaymentResultActivity();
	}

	private void informUser(final String str) {
		// The string resource is a format pattern that receives the copied text as its argument.
		String inputSaved = String.format(getContext().getString(R.string.dpsdk_InputSavedInClipboard), str);
		Toast.makeText(getContext(), inputSaved, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Assumes a channel has already been selected in the payment model. Picasso fetches the logo
	 * asynchronously, so the name may appear before the image.
	 */
	private void initChannelHolder() {
		final String logoUrl = paymentModel.getLastSelectedChannel().getLogo();
		final String name = paymentModel.getLastSelectedChannel().getName();
		Picasso.with(getActivity())
				.load(logoUrl)
				.into(channelImage);
		iconTv.setText(name);
	}

	/**
	 * Only the first instruction is used, and an empty list throws IndexOutOfBoundsException. Its
	 * text fills infoPaymentText, and each of its params becomes a row in mainHolderLl.
	 * includeClipboard decides whether those rows offer a copy icon.
	 */
	private void initPaymentParamView(List<Instruction> instructions, boolean includeClipboard) {
		final Instruction instruction = instructions.get(0);
		infoPaymentText.setText(instruction.getText());

		final ParamsInflater paramsInflater = new ParamsInflater(getActivity(), onClipboardListener, includeClipboard);
		ParamsAdapter adapter = new ParamsAdapter(paramsInflater, getActivity());
		populateInstructionSection(instruction, mainHolderLl, adapter);
	}

	private void initPdfTransactionBtn() {
		transactionPaymentBtn.setText(R.string.dpsdk_download_btn_info);
		transactionPaymentBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * The listener is set before the button is labelled and shown. The channel holder becomes
	 * visible but gets no click listener, because only the HTML path adds one.
	 */
	private void initPdfTypeView(InstructionResource instructionResource) {
		downloadPDF(instructionResource, transactionPaymentBtn);
		initPdfTransactionBtn();
		ViewHelper.setVisible(channelHolder, true);
	}

	/**
	 * Takes a string resource id, not literal text.
	 */
	private void initTelTransactionBtn(int instructionInfoResourceId) {
		transactionPaymentBtn.setText(instructionInfoResourceId);
		transactionPaymentBtn.setVisibility(View.VISIBLE);
	}

	private void initTelTypeView(InstructionResource instruction_resource) {
		initTelTransactionBtn(R.string.dpsdk_call_btn_info);
		makeCall(instruction_resource, transactionPaymentBtn);
		ViewHelper.setVisible(channelHolder, true);
	}

	/**
	 * HTML has no action button. GONE also removes its space from the layout, and the channel
	 * holder becomes the only tap target.
	 */
	private void initTextHtmlTransactionBtn() {
		transactionPaymentBtn.setVisibility(View.GONE);
		channelHolder.setVisibility(View.VISIBLE);
	}

	private void initTextHtmlTypeView() {
		initTextHtmlTransactionBtn();
		setChannelHolderListener(channelHolder);
	}

	/**
	 * Must run before setStyle, setButtonListener and populateParamsView, because they all read
	 * these fields. ctrlButton is looked up inside the included navigation view, not in rootView
	 * directly.
	 */
	private void initView(ViewGroup rootView) {
		channelHolder = (LinearLayout) rootView.findViewById(R.id.channelHolder);
		mainHolderLl = (LinearLayout) rootView.findViewById(R.id.mainHolderLl);
		infoPaymentText = (TextView) rootView.findViewById(R.id.infoPaymentText);
		transactionPaymentBtn = (Button) rootView.findViewById(R.id.transactionPaymentBtn);
		channelImage = (ImageView) rootView.findViewById(R.id.imageIcon);
		iconTv = (TextView) rootView.findViewById(R.id.brandNameTv);
		final View root = rootView.findViewById(R.id.dpsdk_navigation_button);
		ctrlButton = (Button) root.findViewById(R.id.ctrlButton);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
	 * call. The resource URL is parsed as-is to form the dial data.
	 */
	private void makeCall(final InstructionResource instruction_resource, Button transactionPaymentBtn) {
		transactionPaymentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri number = Uri.parse(instruction_resource.getUrl());
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				startActivity(callIntent);
			}
		});
	}

	/**
	 * All params are added to the adapter first. Each row is then built with getView, with no
	 * recycled view and no parent, and appended in adapter order. Rows are appended to whatever
	 * mainHolderLl already holds, so a second call would list them again.
	 */
	private static void populateInstructionSection(final Instruction instruction, LinearLayout mainHolderLl,
	                                               ParamsAdapter adapter) {
		for (Param param : instruction.getParams()) {
			adapter.add(param);
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View paramView = adapter.getView(i, null, null);
			mainHolderLl.addView(paramView);
		}
	}

	/**
	 * Caches the payment model in the field before initChannelHolder reads it. Only the first
	 * instruction resource decides the layout, and an empty resource list throws
	 * IndexOutOfBoundsException.
	 */
	private void populateParamsView() {
		paymentModel = AppSDK.getInstance()
				.getDataManager()
				.getPaymentModel();
		final PaymentInstructionResult paymentInstructionResult = paymentModel.getPaymentInstructionResult();
		final Payment_instruction paymentInstruction = paymentInstructionResult.getPaymentInstruction();
		final InstructionResource instructionResource = paymentInstruction.getInstructionResources()
				.get(0);
		final MimeType mimeType = instructionResource.parseMimeType();
		final List<Instruction> instruction = paymentInstruction.getInstruction();
		determineTransactionVieType(instructionResource, mimeType, instruction);
		initChannelHolder();
	}

	private void setButtonListener(final Button ctrlButton) {
		ctrlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTransactionStatus();
			}
		});
	}

	/**
	 * The fragment does not navigate itself. It posts GoToBankSiteEvent on the default EventBus,
	 * and a subscriber does the navigation.
	 */
	private void setChannelHolderListener(LinearLayout ll) {
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				de.greenrobot.event.EventBus
						.getDefault()
						.post(new GoToBankSiteEvent());
			}
		});
	}

	/**
	 * Both buttons get the same configured title colour and background, so the action button
	 * matches the navigation button.
	 */
	private void setStyle() {
		transactionPaymentBtn.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
		ctrlButton.setTextColor(ResourcesHelper.getColor(getActivity(), Configuration.getButtonTitleTextColor()));
		ResourcesHelper.setButtonStyle(transactionPaymentBtn, Configuration.getButtonBackgroundColorResource());
		ResourcesHelper.setButtonStyle(ctrlButton, Configuration.getButtonBackgroundColorResource());
	}

	/**
	 * finish() does not destroy the activity at once, so getActivity() still returns it for the
	 * following startActivity and the right-to-left transition.
	 */
	private void startPaymentResultActivity() {
		getActivity().finish();
		startActivity(new Intent(getActivity(), PaymentResultActivity.class));
		AnimationHelper.startAnimatedActivity(getActivity(), AnimationHelper.AnimationDirection.RIGHT_LEFT);
	}

	/**
	 * The file is saved in the public Downloads directory under the fixed name "file", with no
	 * extension. enqueue returns immediately; DownloadManager performs the transfer and shows a
	 * notification while running and after it completes.
	 */
	private void writeFileToExternalStorage(final InstructionResource instruction_resource) {
		Toast.makeText(getActivity(), getActivity().getString(R.string.dpsdk_file_downloading_info),
				Toast.LENGTH_LONG)
				.show();
		String name = "file";
		String url = instruction_resource.getUrl();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
		final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);
	}

	/**
	 * Steps run in a fixed order: views are bound first, then styled and wired, then filled with
	 * data. Inflating with a null parent ignores the root's XML layout params.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dpsdk_fragment_e_transfer_view, null);
		initView(rootView);
		setStyle();
		setButtonListener(ctrlButton);
		populateParamsView();
		return rootView;
	}

	/**
	 * Callbacks for the status loader started by getTransactionStatus.
	 */
	private LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>> transactionStatusCallback =
			new LoaderManager.LoaderCallbacks<AsyncResult<PaymentResult, Exception>>() {
				// Ignores id and args. It builds the loader from the recipient id, the operation
				// token and number, and the language taken from the current payment model.
				@Override
				public Loader<AsyncResult<PaymentResult, Exception>> onCreateLoader(
						int id, Bundle args) {
					final PaymentModel paymentModel =
							AppSDK.getInstance()
									.getDataManager()
									.getPaymentModel();
					final Payment_instruction paymentInstruction =
							paymentModel.getPaymentInstructionResult()
									.getPaymentInstruction();
					final Operation operation = paymentInstruction.getOperation();
					return new TransactionStatusLoader(getActivity(),
							paymentModel.getRecipientId(), operation.getToken(), operation.getNumber(),
							paymentModel.getLanguage()
					);
				}

				// An exception is shown as a toast and the loader is reset. If data is also
				// present the flow still continues, and with no data the loader is reset a second
				// time. A result is stored and handled through a Handler on the callback's thread,
				// so the switch to the result screen runs in a later message, outside this
				// callback.
				@Override
				public void onLoadFinished(Loader<AsyncResult<PaymentResult, Exception>> loader,
				                           AsyncResult<PaymentResult, Exception> data) {
					if (data.getException() != null) {
						Toast.makeText(getContext(), data.getException().getMessage(), Toast.LENGTH_SHORT).show();
						loader.reset();
					}
					if (data.getData() != null) {
						final PaymentResult paymentResult = data.getData();
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								AppSDK.getInstance()
										.getDataManager()
										.setPaymentResult(paymentResult);
								handleFinalStatus();
							}
						}.sendEmptyMessage(1);
					} else {
						loader.reset();
					}
				}

				// Nothing to release, because no reference to the loader's data is kept.
				@Override
				public void onLoaderReset(Loader<AsyncResult<PaymentResult, Exception>> loader) {

				}
			};
}
