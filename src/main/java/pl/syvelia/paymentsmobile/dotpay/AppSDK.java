/*
 * Keeps a single process-wide SDK object, reached through getInstance(), that holds the Android
 * context, an open database helper, and data and preferences managers created on first use.
 * initialize() closes the previous instance's helper, builds the new one (whose constructor opens
 * the database) and then runs a one-time card migration. When the SDK version differs from the
 * first release, that migration clears the stored payment method id, marks the upgrade as done and
 * re-registers the card kept in preferences. registerPaymentCard() dates a card, stores it in the
 * database and makes it the default in preferences. Both static paths read state through
 * getInstance(), so initialize() must run first.
 */
package pl.syvelia.paymentsmobile.dotpay;

import android.content.Context;

import java.sql.SQLException;

import pl.syvelia.paymentsmobile.dotpay.db.DBHelper;
import pl.syvelia.paymentsmobile.dotpay.managers.PreferencesManager;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.utils.DataManager;
import pl.syvelia.paymentsmobile.dotpay.utils.DateHelper;
import pl.syvelia.paymentsmobile.dotpay.utils.Settings;
import pl.syvelia.paymentsmobile.dotpay.utils.StringHelper;

public class AppSDK {
    /**
     * Compared case-insensitively with Settings.getSDKVersion(); when the two match, the card
     * migration is skipped entirely.
     */
    private static String FIRST_RELEASE_VERSION = "1.0.9";
    private static AppSDK instance;

    private DataManager dataManager;
    private DBHelper dbHelper;
    private DotPayStep currentDotPayStep;
    private Context mContext;
    private PreferencesManager preferencesManager;

    private AppSDK(Context context) {
        this.mContext = context;
        instance = this;
        try {
            // Never taken; lets the SQLException handler below compile
            if (false) {
                throw (SQLException) null;
            }
            initDBHelper();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per stored upgrade flag. The flag is set before the card is copied, so a
     * copy that fails with an SQLException is not retried on a later initialize().
     */
    private static void copyPaymentCardToNewerVersion() {
        if (!AppSDK.FIRST_RELEASE_VERSION.equalsIgnoreCase(Settings.getSDKVersion())) {
            if (!getInstance().getPreferencesManager().isUpgradedVersion()) {
                getInstance().getPreferencesManager().removePaymentMethodId();
                getInstance().getPreferencesManager().setUpgradedVersion(true);
                CreditCardInfo creditCardInfo = getInstance().getPreferencesManager().getCreditCardInfo();
                // A card whose id is null or empty is not written to the database.
                if (!StringHelper.isNullOrEmpty(creditCardInfo.getCreditCardId())) {
                    registerPaymentCard(creditCardInfo);
                }
            }
        }
    }

    public static AppSDK getInstance() {
        return instance;
    }

    /**
     * Each call replaces the singleton, closing the previous one's database helper; getInstance()
     * returns null until this has run once.
     */
    public static void initialize(Context context) {
        if (instance != null)
            instance.dbHelper.close();
        instance = new AppSDK(context);
        copyPaymentCardToNewerVersion();
    }

    /**
     * Returns false when the database write throws; the default-card preference is changed only
     * after the card is stored.
     */
    public static boolean registerPaymentCard(CreditCardInfo creditCardInfo) {
        boolean isRegistered = false;
        try {
            creditCardInfo.setDate(DateHelper.generateDate());
            getInstance().getDBHelper().addCreditCardInfo(creditCardInfo);
            getInstance().getPreferencesManager().setDefaultPaymentCard(creditCardInfo.getCreditCardId());
            isRegistered = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isRegistered;
    }

    public Context getContext() {
        return mContext;
    }

    public DotPayStep getCurrentDotPayStep() {
        return currentDotPayStep;
    }

    public DBHelper getDBHelper() {
        return dbHelper;
    }

    public DataManager getDataManager() {
        // Created on the first request and kept for this instance; a new initialize() starts a
        // fresh instance that has none.
        if (dataManager == null)
            dataManager = new DataManager();
        return dataManager;
    }

    public PreferencesManager getPreferencesManager() {
        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager(mContext);
        }
        return preferencesManager;
    }

    /**
     * Closes any helper this instance already holds before opening one on the name
     * "-dotPay-database", so repeated calls leave a single open helper.
     */
    public synchronized void initDBHelper() {
        if (dbHelper != null)
            dbHelper.close();
        dbHelper = new DBHelper(mContext, "-" + "dotPay" + "-database");
    }

    public void setCurrentDotPayStep(DotPayStep currentDotPayStep) {
        this.currentDotPayStep = currentDotPayStep;
    }

    /**
     * currentDotPayStep stays null until setCurrentDotPayStep() is called; nothing in this class
     * sets it.
     */
    public enum DotPayStep {
        CHANNEL_VIEW, PAYMENT_FORM_VIEW, CUSTOM_CHANNEL_ACTIVITY;
    }
}
