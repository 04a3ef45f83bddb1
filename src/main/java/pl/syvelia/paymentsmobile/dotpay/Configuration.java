/*
 * Keeps the SDK's screen settings as static values: feature switches, Android resource ids for
 * colors, drawables, styles and strings, Gravity constants, a text size, and the merchant name and
 * policy URL. Each value gets its default when the class loads and is read through a static
 * getter. Most values also have a matching setter, and no setter checks what it stores. Values
 * live only in memory for the life of the process and are shared by every caller.
 * setPaymentStatusColor is the exception: it persists a color string per transaction state through
 * AppSDK's preferences manager, so it depends on AppSDK having been initialized.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.view.Gravity;

import java.util.Locale;

import pl.syvelia.paymentsmobile.dotpay.enums.StateType;

/**
 * All members are static, so a value set anywhere in the process is seen by every later reader.
 * Nothing here restores the defaults, so a changed value holds until it is set again or the
 * process ends.
 */
public class Configuration {
    public static final String RELEASE_VERSION = "Release version";
    /**
     * Handed out by getTestVersion(); because it is a constant, that getter gives the same text
     * whatever build is running.
     */
    public static final String TEST_VERSION = "Test version";

    /**
     * Defaults to true. It is read by isRememberLastSelectedChannel() and written by
     * loadLastSelectedChannel(), whose names do not match the field, so search for those when
     * tracing it.
     */
    private static boolean lastSelectedChannel = true;
    /**
     * Loading and saving transaction results and the payment result screen all start enabled,
     * while the payment details result below starts disabled; each is read through its own is...
     * getter.
     */
    private static boolean LoadTransactionResultsMethod = true;
    private static boolean SaveTransactionResultsMethod = true;
    private static boolean PaymentResultEnabled = true;
    private static boolean PaymentDetailsResultEnable = false;
    private static boolean ShowHistoryPaymentResultView = false;
    /**
     * Defaults to false; it is turned on through setCustomChannelViewMethod() and read by
     * isCustomChannelViewMethod().
     */
    private static boolean CustomChannelViewMethod = false;
    private static boolean CustomHistoryViewMethod = false;

    /**
     * Color fields hold R.color resource ids, not packed color values. The getters return the id
     * unchanged, so a setter given a literal color int stores it as though it were an id.
     */
    private static int ToolBarBackgroundColor = R.color.dpsdk_primary;
    private static int ToolBarTitleTextColor = R.color.dpsdk_white;

    private static int ChannelBackgroundItemColor = R.color.dpsdk_white;
    private static int ChannelBackgroundColor = R.color.dpsdk_light_gray;
    /**
     * Holds an android.view.Gravity constant, CENTER by default. Any int is accepted, so combined
     * Gravity flags can be stored as well.
     */
    private static int ChannelTextGravity = Gravity.CENTER;
    private static int ChannelItemTextColor = R.color.dpsdk_gray;
    private static int ChannelBackgroundPressedItemColor = R.color.dpsdk_white;

    /**
     * Favorite channel rows default to a white background that turns light gray when pressed.
     * Ordinary channel rows differ: their pressed color is also white, so a press shows no change
     * unless one of those colors is set.
     */
    private static int FavoriteChannelBackgroundItemColor = R.color.dpsdk_white;
    private static int FavoriteChannelBackgroundPressItemColor = R.color.dpsdk_light_gray;
    /**
     * Style ids default to 0, a value Android never assigns to a resource, so 0 here means no
     * style has been chosen.
     */
    private static int FavoriteChannelItemTextStyle = 0;

    /**
     * Holds a string resource id, not literal text; the default points at
     * R.string.dpsdk_click_channel_info.
     */
    private static int PaymentFormChannelText = R.string.dpsdk_click_channel_info;
    private static int PaymentFormChannelTextColor = R.color.dpsdk_gray;
    /**
     * A plain number (12) rather than a dimension resource id; its unit is whatever the code
     * applying it uses.
     */
    private static int PaymentFormChannelTextSize = 12;
    /**
     * Defaults to Gravity.RIGHT, unlike ChannelTextGravity, which defaults to CENTER; the two are
     * set separately.
     */
    private static int PaymentFormChannelTextGravity = Gravity.RIGHT;
    private static boolean PaymentFormChannelTextAllCaps = false;
    private static int PaymentDescriptionTextColor = R.color.dpsdk_white;
    private static int PaymentReceiverTextColor = R.color.dpsdk_white;
    private static int PaymentAmountTextColor = R.color.dpsdk_white;
    /**
     * The payment info block defaults to the primary color with white description, receiver and
     * amount text, matching the toolbar defaults of a primary background with a white title.
     */
    private static int PaymentInfoBackgroundColor = R.color.dpsdk_primary;

    /**
     * Holds a drawable resource id. It is read and written through
     * getButtonBackgroundColorResource() and setButtonBackgroundColorResource(), whose names do
     * not match the field.
     */
    private static int PaymentButtonBackgroundColorStyle = R.drawable.red_bt_sel;
    private static int PaymentButtonBackgroundDisableColorStyle = R.drawable.red_bt_sel;
    private static int ButtonTitleTextColor = R.color.dpsdk_white;
    private static int EditTextStyle = 0;

    private static int HistoryBackgroundColor = R.color.dpsdk_light_gray;
    private static int HistoryTitleStyle = 0;
    /**
     * Holds a string resource id for the history heading, paired with HistoryTitleVisibility,
     * which starts true and is read by isHistoryTitleVisible().
     */
    private static int HistoryTitleText = R.string.dpsdk_payment_history;
    private static boolean HistoryTitleVisibility = true;
    /**
     * The history divider and the history detail divider both default to black. Each has its own
     * setter, so changing one leaves the other black.
     */
    private static int HistoryDividerColor = R.color.dpsdk_black;
    private static int PaymentCardListBackgroundColor = R.color.dpsdk_light_gray;
    private static int PaymentCardBackgroundItemColor = R.color.dpsdk_white;
    private static int PaymentCardBrandTitleStyle = 0;
    private static int PaymentCardMaskedNumberTitleStyle = 0;
    /**
     * The payment card list and card form backgrounds default to light gray, while each card item
     * defaults to white, so items stand out against the list until these colors are changed.
     */
    private static int PaymentCardFormBackgroundColor = R.color.dpsdk_light_gray;
    private static int PaymentCardFormHintStyle = 0;
    private static int HistoryBackgroundItemColor = R.color.dpsdk_white;
    private static int HistoryDateTextStyle = 0;
    private static int HistoryAmountTextStyle = 0;
    private static int HistoryDescriptionTextStyle = 0;
    private static int HistoryDetailsHeaderTitleTextStyle = 0;
    private static int HistoryDetailDividerColor = R.color.dpsdk_black;
    private static int HistoryDetailsTitleTextStyle = 0;
    private static int HistoryDetailsValueTextStyle = 0;

    /**
     * The card manager's background, items and pressed items all default to white, so a press
     * shows no color change unless one of them is set; the default-card mark uses the accent
     * color.
     */
    private static int PaymentCardManagerBackgroundColor = R.color.dpsdk_white;
    private static int PaymentCardManagerBackgroundItemColor = R.color.dpsdk_white;
    private static int PaymentCardManagerBackgroundPressItemColor = R.color.dpsdk_white;
    private static int PaymentCardManagerItemTextStyle = 0;
    private static int PaymentCardManagerDefaultMarkColor = R.color.dpsdk_accent;

    /**
     * Both default to empty strings. The setters store any value, null included, and the getters
     * return it as is.
     */
    private static String merchantName = "";
    private static String merchantPolicyUrl = "";

    /**
     * A fixed string with no setter; getOS() returns it unchanged.
     */
    private static String OS = "1.8.0";

    public static int getButtonBackgroundColorResource() {
        return PaymentButtonBackgroundColorStyle;
    }

    public static int getButtonTitleTextColor() {
        return ButtonTitleTextColor;
    }

    public static int getChannelBackgroundColor() {
        return ChannelBackgroundColor;
    }

    public static int getChannelBackgroundItemColor() {
        return ChannelBackgroundItemColor;
    }

    public static int getChannelBackgroundPressItemColor() {
        return ChannelBackgroundPressedItemColor;
    }

    public static int getChannelItemTextColor() {
        return ChannelItemTextColor;
    }

    public static int getChannelTextGravity() {
        return ChannelTextGravity;
    }

    public static int getEditTextStyle() {
        return EditTextStyle;
    }

    public static int getFavoriteChannelBackgroundItemColor() {
        return FavoriteChannelBackgroundItemColor;
    }

    public static int getFavoriteChannelBackgroundPressItemColor() {
        return FavoriteChannelBackgroundPressItemColor;
    }

    public static int getFavoriteChannelItemTextStyle() {
        return FavoriteChannelItemTextStyle;
    }

    public static int getHistoryAmountTextStyle() {
        return HistoryAmountTextStyle;
    }

    public static int getHistoryBackgroundColor() {
        return HistoryBackgroundColor;
    }

    public static int getHistoryBackgroundItemColor() {
        return HistoryBackgroundItemColor;
    }

    public static int getHistoryDateTextStyle() {
        return HistoryDateTextStyle;
    }

    public static int getHistoryDescriptionTextStyle() {
        return HistoryDescriptionTextStyle;
    }

    public static int getHistoryDetailDividerColor() {
        return HistoryDetailDividerColor;
    }

    public static int getHistoryDetailsHeaderTitleTextStyle() {
        return HistoryDetailsHeaderTitleTextStyle;
    }

    public static int getHistoryDetailsTitleTextStyle() {
        return HistoryDetailsTitleTextStyle;
    }

    public static int getHistoryDetailsValueTextStyle() {
        return HistoryDetailsValueTextStyle;
    }

    public static int getHistoryDividerColor() {
        return HistoryDividerColor;
    }

    public static int getHistoryTitleStyle() {
        return HistoryTitleStyle;
    }

    public static int getHistoryTitleText() {
        return HistoryTitleText;
    }

    /**
     * Not stored: each call reads Locale.getDefault(), so a later change of the default locale is
     * seen on the next call.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String getMerchantName() {
        return merchantName;
    }

    public static String getMerchantPolicyUrl() {
        return merchantPolicyUrl;
    }

    public static String getOS() {
        return OS;
    }

    public static int getPaymentAmountTextColor() {
        return PaymentAmountTextColor;
    }

    public static int getPaymentCardBackgroundItemColor() {
        return PaymentCardBackgroundItemColor;
    }

    public static int getPaymentCardBrandTitleStyle() {
        return PaymentCardBrandTitleStyle;
    }

    public static int getPaymentCardFormBackgroundColor() {
        return PaymentCardFormBackgroundColor;
    }

    public static int getPaymentCardFormHintStyle() {
        return PaymentCardFormHintStyle;
    }

    public static int getPaymentCardListBackgroundColor() {
        return PaymentCardListBackgroundColor;
    }

    public static int getPaymentCardManagerBackgroundColor() {
        return PaymentCardManagerBackgroundColor;
    }

    public static int getPaymentCardManagerBackgroundItemColor() {
        return PaymentCardManagerBackgroundItemColor;
    }

    public static int getPaymentCardManagerBackgroundPressItemColor() {
        return PaymentCardManagerBackgroundPressItemColor;
    }

    public static int getPaymentCardManagerDefaultMarkColor() {
        return PaymentCardManagerDefaultMarkColor;
    }

    public static int getPaymentCardManagerItemTextStyle() {
        return PaymentCardManagerItemTextStyle;
    }

    public static int getPaymentCardMaskedNumberTitleStyle() {
        return PaymentCardMaskedNumberTitleStyle;
    }

    public static int getPaymentDescriptionTextColor() {
        return PaymentDescriptionTextColor;
    }

    public static int getPaymentFormChannelText() {
        return PaymentFormChannelText;
    }

    public static int getPaymentFormChannelTextColor() {
        return PaymentFormChannelTextColor;
    }

    public static int getPaymentFormChannelTextGravity() {
        return PaymentFormChannelTextGravity;
    }

    public static int getPaymentFormChannelTextSize() {
        return PaymentFormChannelTextSize;
    }

    public static int getPaymentInfoBackgroundColor() {
        return PaymentInfoBackgroundColor;
    }

    public static int getPaymentReceiverTextColor() {
        return PaymentReceiverTextColor;
    }

    /**
     * Returns only the TEST_VERSION constant; no field or setter changes what this gives back.
     */
    public static String getTestVersion() {
        return TEST_VERSION;
    }

    public static int getToolBarBackgroundColor() {
        return ToolBarBackgroundColor;
    }

    public static int getToolBarTitleTextColor() {
        return ToolBarTitleTextColor;
    }

    public static boolean isCustomChannelViewMethod() {
        return CustomChannelViewMethod;
    }

    public static boolean isHistoryTitleVisible() {
        return HistoryTitleVisibility;
    }

    public static boolean isLoadTransactionResultsMethod() {
        return LoadTransactionResultsMethod;
    }

    public static boolean isPaymentDetailsResultEnable() {
        return PaymentDetailsResultEnable;
    }

    public static boolean isPaymentFormChannelTextAllCaps() {
        return PaymentFormChannelTextAllCaps;
    }

    public static boolean isPaymentResultEnabled() {
        return PaymentResultEnabled;
    }

    /**
     * Reads lastSelectedChannel; the matching writer is loadLastSelectedChannel().
     */
    public static boolean isRememberLastSelectedChannel() {
        return lastSelectedChannel;
    }

    /**
     * No setter exists for this flag, and the field is private, so this returns its default of
     * true.
     */
    public static boolean isSaveTransactionResultsMethod() {
        return SaveTransactionResultsMethod;
    }

    public static boolean isShowHistoryPaymentResultView() {
        return ShowHistoryPaymentResultView;
    }

    /**
     * Despite its name, this only assigns the flag read by isRememberLastSelectedChannel();
     * nothing is loaded.
     */
    public static void loadLastSelectedChannel(boolean lastSelectedChannel) {
        Configuration.lastSelectedChannel = lastSelectedChannel;
    }

    /**
     * Assigns the flag read by isLoadTransactionResultsMethod(); like loadLastSelectedChannel(),
     * it is a setter with a load name.
     */
    public static void loadTransactionResults(boolean loadTransactionResults) {
        Configuration.LoadTransactionResultsMethod = loadTransactionResults;
    }

    public static void setButtonBackgroundColorResource(int buttonBackgroundColorResource) {
        PaymentButtonBackgroundColorStyle = buttonBackgroundColorResource;
    }

    public static void setButtonTitleTextColor(int buttonTitleTextColor) {
        ButtonTitleTextColor = buttonTitleTextColor;
    }

    /**
     * Marked final, which for a static method only stops a subclass from hiding it; it stores the
     * value like the other setters.
     */
    public final static void setChannelBackgroundColor(int channelBackgroundColor) {
        Configuration.ChannelBackgroundColor = channelBackgroundColor;
    }

    public static void setChannelBackgroundItemColor(int channelBackgroundItemColor) {
        Configuration.ChannelBackgroundItemColor = channelBackgroundItemColor;
    }

    public static void setChannelBackgroundPressItemColor(int channelBackgroundPressItemColor) {
        Configuration.ChannelBackgroundPressedItemColor = channelBackgroundPressItemColor;
    }

    public static void setChannelItemTextColor(int channelItemTextColor) {
        Configuration.ChannelItemTextColor = channelItemTextColor;
    }

    public static void setChannelTextGravity(int channelTextGravity) {
        Configuration.ChannelTextGravity = channelTextGravity;
    }

    public static void setCustomChannelViewMethod(boolean customChannelViewMethod) {
        CustomChannelViewMethod = customChannelViewMethod;
    }

    public static void setCustomHistoryViewMethod(boolean customHistoryViewMethod) {
        CustomHistoryViewMethod = customHistoryViewMethod;
    }

    public static void setEditTextStyle(int editTextStyle) {
        EditTextStyle = editTextStyle;
    }

    public static void setFavoriteChannelBackgroundItemColor(int favoriteChannelBackgroundItemColor) {
        FavoriteChannelBackgroundItemColor = favoriteChannelBackgroundItemColor;
    }

    public static void setFavoriteChannelBackgroundPressItemColor(int favoriteChannelBackgroundPressItemColor) {
        FavoriteChannelBackgroundPressItemColor = favoriteChannelBackgroundPressItemColor;
    }

    public static void setFavoriteChannelItemTextStyle(int favoriteChannelItemTextStyle) {
        FavoriteChannelItemTextStyle = favoriteChannelItemTextStyle;
    }

    public static void setHistoryAmountTextStyle(int historyAmountTextStyle) {
        HistoryAmountTextStyle = historyAmountTextStyle;
    }

    public static void setHistoryBackgroundColor(int historyBackgroundColor) {
    }

    public static void setHistoryBackgroundItemColor(int historyBackgroundItemColor) {
        HistoryBackgroundItemColor = historyBackgroundItemColor;
    }

    public static void setHistoryDateTextStyle(int historyDateTextStyle) {
        HistoryDateTextStyle = historyDateTextStyle;
    }

    public static void setHistoryDescriptionTextStyle(int historyDescriptionTextStyle) {
        HistoryDescriptionTextStyle = historyDescriptionTextStyle;
    }

    public static void setHistoryDetailDividerColor(int historyDetailDividerColor) {
        HistoryDetailDividerColor = historyDetailDividerColor;
    }

    public static void setHistoryDetailsHeaderTitleTextStyle(int historyDetailsHeaderTitleTextStyle) {
        HistoryDetailsHeaderTitleTextStyle = historyDetailsHeaderTitleTextStyle;
    }

    public static void setHistoryDetailsTitleTextStyle(int historyDetailsTitleTextStyle) {
        HistoryDetailsTitleTextStyle = historyDetailsTitleTextStyle;
    }

    public static void setHistoryDetailsValueTextStyle(int historyDetailsValueTextStyle) {
        HistoryDetailsValueTextStyle = historyDetailsValueTextStyle;
    }

    public static void setHistoryDividerColor(int historyDividerColor) {
        HistoryDividerColor = historyDividerColor;
    }

    public static void setHistoryTitleStyle(int historyTitleStyle) {
        HistoryTitleStyle = historyTitleStyle;
    }

    /**
     * The int is stored as the heading's string resource id and returned unchanged by
     * getHistoryTitleText().
     */
    public static void setHistoryTitleText(int historyTitleText) {
        HistoryTitleText = historyTitleText;
    }

    public static void setHistoryTitleVisibility(boolean historyTitleVisibility) {
        HistoryTitleVisibility = historyTitleVisibility;
    }

    public static void setMerchantName(String merchantName) {
        Configuration.merchantName = merchantName;
    }

    public static void setMerchantPolicyUrl(String merchantPolicyUrl) {
        Configuration.merchantPolicyUrl = merchantPolicyUrl;
    }

    public static void setPaymentAmountTextColor(int paymentAmountTextColor) {
        PaymentAmountTextColor = paymentAmountTextColor;
    }

    public static void setPaymentCardBackgroundItemColor(int paymentCardBackgroundItemColor) {
        PaymentCardBackgroundItemColor = paymentCardBackgroundItemColor;
    }

    public static void setPaymentCardBrandTitleStyle(int paymentCardBrandTitleStyle) {
        PaymentCardBrandTitleStyle = paymentCardBrandTitleStyle;
    }

    public static void setPaymentCardFormBackgroundColor(int paymentCardFormBackgroundColor) {
        PaymentCardFormBackgroundColor = paymentCardFormBackgroundColor;
    }

    public static void setPaymentCardFormHintStyle(int paymentCardFormHintStyle) {
        PaymentCardFormHintStyle = paymentCardFormHintStyle;
    }

    public static void setPaymentCardListBackgroundColor(int paymentCardListBackgroundColor) {
        PaymentCardListBackgroundColor = paymentCardListBackgroundColor;
    }

    public static void setPaymentCardManagerBackgroundColor(int paymentCardManagerBackgroundColor) {
        PaymentCardManagerBackgroundColor = paymentCardManagerBackgroundColor;
    }

    public static void setPaymentCardManagerBackgroundItemColor(int paymentCardManagerBackgroundItemColor) {
        PaymentCardManagerBackgroundItemColor = paymentCardManagerBackgroundItemColor;
    }

    public static void setPaymentCardManagerBackgroundPressItemColor(int paymentCardManagerBackgroundPressItemColor) {
        PaymentCardManagerBackgroundPressItemColor = paymentCardManagerBackgroundPressItemColor;
    }

    public static void setPaymentCardManagerDefaultMarkColor(int paymentCardManagerDefaultMarkColor) {
        PaymentCardManagerDefaultMarkColor = paymentCardManagerDefaultMarkColor;
    }

    public static void setPaymentCardManagerItemTextStyle(int paymentCardManagerItemTextStyle) {
        PaymentCardManagerItemTextStyle = paymentCardManagerItemTextStyle;
    }

    public static void setPaymentCardMaskedNumberTitleStyle(int paymentCardMaskedNumberTitleStyle) {
        PaymentCardMaskedNumberTitleStyle = paymentCardMaskedNumberTitleStyle;
    }

    public static void setPaymentDescriptionTextColor(int paymentDescriptionTextColor) {
        PaymentDescriptionTextColor = paymentDescriptionTextColor;
    }

    public static void setPaymentDetailsResultEnable(boolean paymentDetailsResultEnable) {
        PaymentDetailsResultEnable = paymentDetailsResultEnable;
    }

    public static void setPaymentFormChannelText(int paymentFormChannelText) {
        PaymentFormChannelText = paymentFormChannelText;
    }

    public static void setPaymentFormChannelTextAllCaps(boolean paymentFormChannelTextAllCaps) {
        PaymentFormChannelTextAllCaps = paymentFormChannelTextAllCaps;
    }

    public static void setPaymentFormChannelTextColor(int paymentFormChannelTextColor) {
        PaymentFormChannelTextColor = paymentFormChannelTextColor;
    }

    public static void setPaymentFormChannelTextGravity(int paymentFormChannelTextGravity) {
        PaymentFormChannelTextGravity = paymentFormChannelTextGravity;
    }

    /**
     * Stores the raw number with no bounds check, so zero or negative sizes are kept as given.
     */
    public static void setPaymentFormChannelTextSize(int paymentFormChannelTextSize) {
        PaymentFormChannelTextSize = paymentFormChannelTextSize;
    }

    public static void setPaymentInfoBackgroundColor(int paymentInfoBackgroundColor) {
        PaymentInfoBackgroundColor = paymentInfoBackgroundColor;
    }

    public static void setPaymentReceiverTextColor(int paymentReceiverTextColor) {
        PaymentReceiverTextColor = paymentReceiverTextColor;
    }

    public static void setPaymentResultEnabled(boolean paymentResultEnabled) {
        PaymentResultEnabled = paymentResultEnabled;
    }

    /**
     * Unlike the other setters, this touches no static field: it persists the color string through
     * AppSDK's PreferencesManager. AppSDK.initialize() must have run first, otherwise
     * getInstance() returns null and the call throws NullPointerException. The color string is
     * passed on without any check of its format.
     */
    public static void setPaymentStatusColor(StateType type, String color) {
        // Switching on a null type throws NullPointerException; a StateType with no case below
        // writes nothing.
        switch (type) {
            case NEW:
                AppSDK.getInstance().getPreferencesManager().setStatusNew(color);
                break;
            case COMPLETED:
                AppSDK.getInstance().getPreferencesManager().setStatusCompleted(color);
                break;
            case REJECTED:
                AppSDK.getInstance().getPreferencesManager().setStatusRejected(color);
                break;
            // PROCESSING_REALISATION_WAITING and PROCESSING_REALISATION go to separate preference
            // setters. The break after each case keeps one state's write from falling into the
            // next.
            case PROCESSING_REALISATION_WAITING:
                AppSDK.getInstance().getPreferencesManager().setStatusProcessingRealisationWaiting(color);
                break;
            case PROCESSING_REALISATION:
                AppSDK.getInstance().getPreferencesManager().setStatusProcessRealisation(color);
                break;
            case PROCESSING:
                AppSDK.getInstance().getPreferencesManager().setStatusProcessing(color);
                break;
        }
    }

    public static void setShowHistoryPaymentResultView(boolean showHistoryPaymentResultView) {
        ShowHistoryPaymentResultView = showHistoryPaymentResultView;
    }

    /**
     * Like the other color settings, the toolbar values are R.color ids; the defaults are a
     * primary background with a white title.
     */
    public static void setToolBarBackgroundColor(int toolBarBackgroundColor) {
        ToolBarBackgroundColor = toolBarBackgroundColor;
    }

    public static void setToolBarTitleTextColor(int toolBarTitleTextColor) {
        ToolBarTitleTextColor = toolBarTitleTextColor;
    }
}
