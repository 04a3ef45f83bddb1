/*
 * Keeps the SDK's settings, saved card data, favourite payment channels and status colours in a
 * private SharedPreferences file, one key per value. Most setters write with a blocking commit,
 * while the remove methods use apply, which updates memory at once and writes to disk later. A
 * card security code is RSA-encrypted with a public key and decrypted with a private key, both
 * stored Base64-encoded in the same file. The key pair is only created by getPublicKeyFromPref, so
 * something must be encrypted before any stored code can be decrypted. Favourites are kept as one
 * JSON array string, and a single optional listener hears about language changes.
 */
package pl.syvelia.paymentsmobile.dotpay.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Brand;
import pl.syvelia.paymentsmobile.dotpay.model.Json.CreditCardInfo;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentMethod;
import pl.syvelia.paymentsmobile.dotpay.utils.L;

public class PreferencesManager {
    public static final String PREFERENCES_ENCRYPTED_TEXT = "encryptedText";
    /**
     * Keys under which the Base64 encodings of the RSA private key (PKCS#8) and public key (X.509)
     * are stored in the settings file.
     */
    public static final String PREFERENCES_KEY_PRIVATE_KEY = "privateKey";
    public static final String PREFERENCES_KEY_PUBLIC_KEY = "publicKey";
    public static final String PREFERENCES_NAME = "myPreferences";
    /**
     * Here the key size is set separately: getPublicKeyFromPref calls initialize(1024) and does
     * not read this constant.
     */
    private static final int DEFAULT_KEY_LENGHT = 2048;
    /**
     * Name of the preferences file that the constructor opens. Every key in this class lives in
     * this file, not in the one named by PREFERENCES_NAME.
     */
    private static final String SHARED_PREFS_SETTINGS = "SHARED_PREFS_SETTINGS";
    /**
     * Set only by the one listener slot: addLanguageListener replaces it, and
     * setApplicationLanguage calls it.
     */
    private static PreferencesManager preferencesManagerInstance;
    Context context;
    private KeyPair keyPair;
    private LanguageListener languageListener;
    private SharedPreferences sharedPreferences;

    /**
     * Reverses RSAEncrypt. The argument's bytes are Base64-decoded, decrypted with the stored
     * private key, and the result is turned into a String with the platform default charset. If no
     * private key is stored, getPrivateKeyFromPref throws InvalidKeySpecException.
     */
    public String RSADecrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKeyFromPref());
        return new String(cipher.doFinal(Base64.decode((text.getBytes()), Base64.NO_WRAP)));
    }

    /**
     * Encrypts the text's bytes in one RSA block and returns them Base64 without line breaks.
     * Input longer than one block makes doFinal throw IllegalBlockSizeException. The call to
     * getPublicKeyFromPref can generate and store a new key pair as a side effect.
     */
    public String RSAEncrypt(String text) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKeyFromPref());
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
    }

    public PreferencesManager(Context context) {
        this.context = context;
        // Opened with MODE_PRIVATE under SHARED_PREFS_SETTINGS. The context is kept so the colour
        // getters can reach resources later.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_SETTINGS, Context.MODE_PRIVATE);

    }

    // Returns false when the channel id is already among the saved favorites
    private boolean filterFavoritesChannels(String channelId, ArrayList<String> favoritsIds) {
        // Works as an AND over every saved id. It is true for an empty list, and it stays false
        // once any match is found, because the loop never breaks. Example: saved ["3","7"] with
        // channelId "7" gives false.
        boolean canAdd = true;
        for (String savedId : favoritsIds) {
            canAdd = canAdd && !channelId.equals(savedId);
        }
        return canAdd;
    }

    private void setDefaultCard(String defaultCard) {
        sharedPreferences.edit().putString("DefaultCard", defaultCard).commit();
    }

    public void addCardName(String cardName) {
        sharedPreferences.edit().putString("name", cardName).commit();
    }

    public void addCodeName(String codeName) {
        sharedPreferences.edit().putString("codename", codeName).commit();
    }

    /**
     * Writes the same "credit_card_id" key as addCreditCarr, so the two methods overwrite each
     * other.
     */
    public void addCreditCardId(String credit_card_id) {
        sharedPreferences.edit().putString("credit_card_id", credit_card_id).commit();
    }

    public void addCreditCarr(String id) {
        sharedPreferences.edit().putString("credit_card_id", id).commit();
    }

    /**
     * The code is stored only in encrypted form. The CVV-available flag is set only after a
     * successful commit, so if any cipher exception occurs, nothing is stored and the flag is left
     * as it was.
     */
    public void addCreditStoreSecurityCode(String securityCode) {
        try {
            String code = RSAEncrypt(securityCode);
            // Logs a fixed message, never the code itself.
            L.e("secure_code stored");
            sharedPreferences.edit().putString("credit_card_security_code", code).commit();
            setOneClickCVVDataAvailable(true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved ids as strings, appends the new one if it is absent, and rewrites the whole
     * array. Example: saved [3] plus channel 7 becomes ["3","7"], stored as JSON strings, which
     * getFavoriteChannelsId still reads back as ints.
     */
    public void addFavoriteChannel(int channelId) {
        ArrayList<String> favoritesIds = getFavoriteChannelsIdAsString();
        String stringChannelId = Integer.toString(channelId);
        if (filterFavoritesChannels(stringChannelId, favoritesIds)) {
            favoritesIds.add(stringChannelId);
            saveArray("FAVORITE_PAYMENT_METHODS", favoritesIds);
        }
    }

    public void addLanguageListener(LanguageListener listener) {
        languageListener = listener;
    }

    public void addLogo(String logo) {
        sharedPreferences.edit().putString("logo", logo).commit();
    }

    public void addMaskedNumber(String maskedNumber) {
        sharedPreferences.edit().putString("masked_number", maskedNumber).commit();
    }

    public void addUnregister_url(String url) {
        sharedPreferences.edit().putString("unregister_url", url).commit();
    }

    public void add_credit_card_customer_id(String customer_id) {
        sharedPreferences.edit().putString("credit_card_customer_id", customer_id).commit();
    }

    /**
     * When the key is missing or empty, the result falls back to "pl". The value is read twice,
     * once to test it and once to return it.
     */
    public String getApplicationLanguage() {
        if (sharedPreferences.getString("languageKey", "").equalsIgnoreCase(""))
            return "pl";

        return sharedPreferences.getString("languageKey", "");
    }

    /**
     * Uses the same "versionKey" as getCurrentApplicationVersion, so the two getters always return
     * the same value.
     */
    public String getApplicationVersion() {
        return sharedPreferences.getString("versionKey", "");
    }

    public String getBuilding() {
        return sharedPreferences.getString("buildingKey", "");
    }

    public String getCardName() {
        return sharedPreferences.getString("name", "");
    }

    public String getCity() {
        return sharedPreferences.getString("cityKey", "");
    }

    public String getCodeName() {
        return sharedPreferences.getString("codename", "");
    }

    public String getColorStatusCompleted() {
        // The default argument is evaluated on every call, so the resource lookup runs even when a
        // colour has been stored under "Completed". The other status colour getters below work the
        // same way with their own keys.
        return sharedPreferences.getString("Completed", context.getResources().getString(R.color.dpsdk_green));
    }

    public String getColorStatusNew() {
        return sharedPreferences.getString("New", context.getResources().getString(R.color.dpsdk_gray));
    }

    public String getColorStatusProcessRealisation() {
        return sharedPreferences.getString("Processing_Realisation", context.getResources().getString(R.color.dpsdk_gray));
    }

    public String getColorStatusProcessing() {
        return sharedPreferences.getString("Processing", context.getResources().getString(R.color.dpsdk_gray));
    }

    public String getColorStatusProcessingRealisationWaiting() {
        return sharedPreferences.getString("Processing_Realisation_Waiting", context.getResources().getString(R.color.dpsdk_gray));
    }

    public String getColorStatusRejected() {
        return sharedPreferences.getString("Rejected", context.getResources().getString(R.color.dpsdk_red));
    }

    public String getCreditCardId() {
        return sharedPreferences.getString("credit_card_id", "");
    }

    /**
     * Builds a new object from separate keys each time. Missing entries become empty strings, and
     * the encrypted security code is not included.
     */
    public CreditCardInfo getCreditCardInfo() {
        CreditCardInfo creditCardInfo = new CreditCardInfo();
        Brand brand = new Brand();
        brand.setCodename(getCodeName());
        brand.setLogo(getLogo());
        brand.setName(getCardName());

        creditCardInfo.setBrand(brand);
        creditCardInfo.setCreditCardId(getCreditCardId());
        creditCardInfo.setMaskedNumber(getMaskedNumber());
        creditCardInfo.setUnregisterUrl(getUnregister_url());

        return creditCardInfo;
    }

    /**
     * A missing entry is passed to RSADecrypt as "". Every checked cipher or key failure is logged
     * and turns into null. Unchecked exceptions, such as bad Base64, are not caught.
     */
    public String getCreditStoreSecurityCode() {
        String code = sharedPreferences.getString("credit_card_security_code", "");
        try {
            return RSADecrypt(code);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getCurrency() {
        return (sharedPreferences.getString("currency", "PLN"));
    }

    public String getCurrentApplicationVersion() {
        return sharedPreferences.getString("versionKey", "");
    }

    public String getCurrentLanguage() {
        return sharedPreferences.getString("currentLanguageKey", "");
    }

    public String getDefaultPaymentCard() {
        return sharedPreferences.getString("DefaultCard", "");
    }

    public String getEmail() {
        return sharedPreferences.getString("emailKey", "");
    }

    /**
     * A missing key gives "", which makes the JSONArray constructor throw, so the result is an
     * empty list. If a later element fails getInt, the ids already added are still returned.
     * Stored numeric strings such as "7" are converted to 7 by getInt.
     */
    public ArrayList<Integer> getFavoriteChannelsId() {
        ArrayList<Integer> favoriteChannelsId = new ArrayList<>();
        String jsonFavorites = sharedPreferences.getString("FAVORITE_PAYMENT_METHODS", "");
        try {
            JSONArray jsonArray = new JSONArray(jsonFavorites);
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                favoriteChannelsId.add(jsonArray.getInt(counter));
            }
        } catch (JSONException e) {
        }
        return favoriteChannelsId;
    }

    /**
     * Same parsing as getFavoriteChannelsId, but it keeps the elements as strings. This matches
     * the form saveArray writes, and the add and remove methods rely on it.
     */
    public ArrayList<String> getFavoriteChannelsIdAsString() {
        ArrayList<String> favoriteChannelsId = new ArrayList<>();
        String jsonFavorites = sharedPreferences.getString("FAVORITE_PAYMENT_METHODS", "");
        try {
            JSONArray jsonArray = new JSONArray(jsonFavorites);
            for (int counter = 0; counter < jsonArray.length(); counter++) {
                favoriteChannelsId.add(jsonArray.getString(counter));
            }
        } catch (JSONException e) {

        }
        return favoriteChannelsId;
    }

    public String getLastName() {
        return sharedPreferences.getString("lastNameKey", "");
    }

    public String getLastSelectedChannelLanguage() {
        return sharedPreferences.getString("channelLanguageIdKey", "");
    }

    public PaymentMethod.PaymentMethodType getLastSelectedMethodType() {
        // When nothing is stored, 0 is passed to lookupById. setLastSelectedMethodType stores the
        // matching getValue() number.
        return PaymentMethod.PaymentMethodType.lookupById(sharedPreferences.getInt("LastSelectedMethodType", 0));
    }

    public String getLastSelectedPaymentMethodId() {
        return sharedPreferences.getString("channel_id", "");
    }

    /**
     * Returns 0 when no update time has been saved yet.
     */
    public Long getLastTimeUpdate() {
        return sharedPreferences.getLong("LastUpdateTime", 0);
    }

    public String getLocal() {
        return sharedPreferences.getString("localKey", "");
    }

    public String getLogo() {
        return sharedPreferences.getString("logo", "");
    }

    public String getMaskedNumber() {
        return sharedPreferences.getString("masked_number", "");
    }

    public String getMerchant_Id() {
        return sharedPreferences.getString("merchantId", "");
    }

    public String getName() {
        return sharedPreferences.getString("nameKey", "");
    }

    /**
     * Defaults to true, unlike the other one-click flags, which default to false.
     */
    public boolean getOneClickEnabled() {
        return sharedPreferences.getBoolean("oneClickEnabled", true);
    }

    public boolean getOneClickProcess() {
        return sharedPreferences.getBoolean("oneClickProcess", false);
    }

    public String getPhone() {
        return sharedPreferences.getString("phoneKey", "");
    }

    public PrivateKey getPrivateKeyFromPref() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Base64.DEFAULT decoding also accepts the NO_WRAP strings written by
        // getPublicKeyFromPref. An empty stored value produces an empty spec, which
        // generatePrivate rejects.
        byte[] encoded = Base64.decode(sharedPreferences.getString(PREFERENCES_KEY_PRIVATE_KEY, ""), Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encoded));

    }

    // Generates and stores a new key pair when no usable public key is stored
    public PublicKey getPublicKeyFromPref() throws NoSuchAlgorithmException {
        // A missing key decodes to an empty array, and its parse failure falls into the catch
        // below like any other exception.
        byte[] encoded = Base64.decode(sharedPreferences.getString(PREFERENCES_KEY_PUBLIC_KEY, ""), Base64.DEFAULT);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            e.printStackTrace();
            // Makes a fresh 1024-bit pair and overwrites both stored keys in two separate commits.
            // Anything encrypted under the previous public key can no longer be decrypted with the
            // new private key.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            keyGen.initialize(1024);
            KeyPair keyPair = keyGen.genKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();
            sharedPreferences.edit().putString(PREFERENCES_KEY_PUBLIC_KEY,
                    Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP)).commit();
            sharedPreferences.edit().putString(PREFERENCES_KEY_PRIVATE_KEY,
                    Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP)).commit();
            return publicKey;
        }
    }

    public String getStreet() {
        return sharedPreferences.getString("streetKey", "");
    }

    public String getUkashVoucherNum() {
        return sharedPreferences.getString("ukashVoucherNumKey", "");
    }

    public String getUkashVoucherValue() {
        return sharedPreferences.getString("ukashVoucherValueKey", "");
    }

    public String getUnregister_url() {
        return sharedPreferences.getString("unregister_url", "");
    }

    /**
     * Reads "current_versionKey", which is separate from the "versionKey" used by the
     * application-version getters.
     */
    public String getVersion() {
        return sharedPreferences.getString("current_versionKey", "");
    }

    public String get_credit_card_customer_id() {
        return sharedPreferences.getString("credit_card_customer_id", "");
    }

    /**
     * Set to true by setMerchant_Id whenever a different merchant id is saved. Only setNewMerchant
     * clears it.
     */
    public boolean isNewMerchant() {
        return sharedPreferences.getBoolean("MerchantKey", false);
    }

    public boolean isOneClickCVVDataAvailable() {
        return sharedPreferences.getBoolean("OneClickCVVAvailable", false);
    }

    public boolean isOneClickCVVStoreEnabled() {
        return sharedPreferences.getBoolean("OneClickCVVStoreEnabled", false);
    }

    public boolean isOneClickDataAvailable() {
        return sharedPreferences.getBoolean("OneClickDataAvailable", false);
    }

    public boolean isRememberLastSelectedChannel() {
        return sharedPreferences.getBoolean("RememberLastSelectedChannel", false);
    }

    public boolean isUpgradedVersion() {
        return sharedPreferences.getBoolean("UPGRADED_VERSION", false);
    }

    /**
     * Despite the verb, this only writes the remember flag read by isRememberLastSelectedChannel.
     */
    public void loadLastSelectedChannel(boolean rememberLastSelectedChannel) {
        sharedPreferences.edit().putBoolean("RememberLastSelectedChannel", rememberLastSelectedChannel).commit();
    }

    /**
     * Removes only the CVV-available flag. The encrypted code stays until
     * removeCreditStoreSecurityCode is called, and that method in turn leaves the flag in place.
     */
    public void removeCCV() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("OneClickCVVAvailable");
        editor.apply();
    }

    public void removeCreditCardId() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("credit_card_id");
        editor.apply();
    }

    public void removeCreditCardLogo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("logo");
        editor.apply();
    }

    public void removeCreditCardName() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("name");
        editor.apply();
    }

    public void removeCreditCodeName() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("codename");
        editor.apply();
    }

    public void removeCreditStoreSecurityCode() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("credit_card_security_code");
        editor.apply();
    }

    public void removeDefaultCard() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("DefaultCard");
        editor.apply();
    }

    /**
     * Mirror of setDefaultPaymentCard: removes the card id and clears the one-click-data flag.
     */
    public void removeDefaultPaymentCard() {
        removeDefaultCard(); //CardId default card
        setOneClickDataAvailable(false);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching string, and the log shows whether one
     * was found. The array is saved again even when nothing was removed.
     */
    public void removeFavoriteChannel(int channelId) {
        ArrayList<String> favoritesIds = getFavoriteChannelsIdAsString();
        Log.d("removeFavoriteChannel", "removeFavoriteChannel: " + favoritesIds.remove(Integer.toString(channelId)));
        saveArray("FAVORITE_PAYMENT_METHODS", favoritesIds);
    }

    public void removeLanguageListeners() {
        languageListener = null;
    }

    public void removeMaskedNumber() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("masked_number");
        editor.apply();
    }

    public void removeMethodType() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("LastSelectedMethodType");
        editor.apply();
    }

    public void removePaymentMethodId() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("channel_id");
        editor.apply();
    }

    public void removeUnregisterCardUrl() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("unregister_url");
        editor.apply();
    }

    /**
     * Wraps the list in a JSONArray and stores its text. The remove and the put go into the same
     * editor, so the committed result is the new value.
     */
    public void saveArray(String key, ArrayList<String> array) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONArray jsonArray = new JSONArray(array);
        editor.remove(key);
        editor.putString(key, jsonArray.toString());
        editor.commit();
    }

    /**
     * The value is committed first, then the one registered listener is called on the calling
     * thread. When no listener is registered, only the value is saved.
     */
    public void setApplicationLanguage(String language) {
        sharedPreferences.edit().putString("languageKey", language).commit();
        if (languageListener != null)
            languageListener.onSelectLanguage(language);
    }

    public void setApplicationVersion(String applicationVersion) {
        sharedPreferences.edit().putString("versionKey", applicationVersion).commit();
    }

    public void setBuilding(String building) {
        sharedPreferences.edit().putString("buildingKey", building).commit();
    }

    public void setCity(String city) {
        sharedPreferences.edit().putString("cityKey", city).commit();
    }

    public void setCurrency(String currency) {
        sharedPreferences.edit().putString("currency", currency).commit();
    }

    /**
     * Writes the same "versionKey" as setApplicationVersion.
     */
    public void setCurrentApplicationVersion(String applicationVersion) {
        sharedPreferences.edit().putString("versionKey", applicationVersion).commit();
    }

    public void setCurrentLanguage(String currentLanguage) {
        sharedPreferences.edit().putString("currentLanguageKey", currentLanguage).commit();
    }

    /**
     * Saving a default card also marks one-click data as available. removeDefaultPaymentCard
     * undoes both steps.
     */
    public void setDefaultPaymentCard(String credit_card_id) {
        setDefaultCard(credit_card_id);
        setOneClickDataAvailable(true);
    }

    public void setEmail(String email) {
        sharedPreferences.edit().putString("emailKey", email).commit();
    }

    public void setLastName(String lastName) {
        sharedPreferences.edit().putString("lastNameKey", lastName).commit();
    }

    public void setLastSelectedChannelLanguage(String channelLanguage) {
        sharedPreferences.edit().putString("channelLanguageIdKey", channelLanguage).commit();
    }

    public void setLastSelectedMethodType(PaymentMethod.PaymentMethodType selectedMethodType) {
        // Stores the type's numeric value, which getLastSelectedMethodType turns back with
        // lookupById.
        sharedPreferences.edit().putInt("LastSelectedMethodType", selectedMethodType.getValue()).commit();
    }

    public void setLastSelectedPaymentMethodId(String channelId) {
        sharedPreferences.edit().putString("channel_id", channelId).commit();
    }

    public void setLastTimeUpdate(long currentTime) {
        sharedPreferences.edit().putLong("LastUpdateTime", currentTime).commit();
    }

    public void setLocal(String local) {
        sharedPreferences.edit().putString("localKey", local).commit();
    }

    /**
     * Writes only when the id differs from the stored one, so passing the same id again leaves the
     * new-merchant flag untouched. Example: stored "A", set "B" saves "B" and sets the flag to
     * true.
     */
    public void setMerchant_Id(String merchant_id) {
        if (!getMerchant_Id().equals(merchant_id)) {
            sharedPreferences.edit().putString("merchantId", merchant_id).commit();
            setNewMerchant(true);
        }
    }

    public void setName(String name) {
        sharedPreferences.edit().putString("nameKey", name).commit();
    }


    public void setNewMerchant(boolean isNewMerchant) {
        sharedPreferences.edit().putBoolean("MerchantKey", isNewMerchant).commit();
    }

    /**
     * Set to true by addCreditStoreSecurityCode after it stores a code. removeCCV deletes this
     * key.
     */
    public void setOneClickCVVDataAvailable(boolean oneClickAvailable) {
        sharedPreferences.edit().putBoolean("OneClickCVVAvailable", oneClickAvailable).commit();
    }

    public void setOneClickCVVStoreEnabled(boolean oneClickCVVStoreEnabled) {
        sharedPreferences.edit().putBoolean("OneClickCVVStoreEnabled", oneClickCVVStoreEnabled).commit();
    }

    public void setOneClickDataAvailable(boolean oneClickAvailable) {
        sharedPreferences.edit().putBoolean("OneClickDataAvailable", oneClickAvailable).commit();
    }

    public void setOneClickEnabled(boolean oneClickEnabled) {
        sharedPreferences.edit().putBoolean("oneClickEnabled", oneClickEnabled).commit();
    }

    public void setOneClickProcess(boolean oneClickProcess) {
        sharedPreferences.edit().putBoolean("oneClickProcess", oneClickProcess).commit();
    }

    public void setPhone(String phone) {
        sharedPreferences.edit().putString("phoneKey", phone).commit();
    }

    /**
     * Stores a colour string for the "Completed" status, which getColorStatusCompleted returns in
     * place of its resource default. Each setStatus method below pairs with its getColorStatus
     * getter in the same way.
     */
    public void setStatusCompleted(String color) {
        sharedPreferences.edit().putString("Completed", color).commit();
    }

    public void setStatusNew(String color) {
        sharedPreferences.edit().putString("New", color).commit();
    }

    public void setStatusProcessRealisation(String color) {
        sharedPreferences.edit().putString("Processing_Realisation", color).commit();
    }

    public void setStatusProcessing(String color) {
        sharedPreferences.edit().putString("Processing", color).commit();
    }

    public void setStatusProcessingRealisationWaiting(String color) {
        sharedPreferences.edit().putString("Processing_Realisation_Waiting", color).commit();
    }

    public void setStatusRejected(String color) {
        sharedPreferences.edit().putString("Rejected", color).commit();
    }

    public void setStreet(String street) {
        sharedPreferences.edit().putString("streetKey", street).commit();
    }

    public void setUkashVoucherNum(String ukashVoucherNum) {
        sharedPreferences.edit().putString("ukashVoucherNumKey", ukashVoucherNum).commit();
    }

    public void setUkashVoucherValue(String ukashVoucherValue) {
        sharedPreferences.edit().putString("ukashVoucherValueKey", ukashVoucherValue).commit();
    }

    public void setUpgradedVersion(boolean upgradedVersion) {
        sharedPreferences.edit().putBoolean("UPGRADED_VERSION", upgradedVersion).commit();
    }

    public void setVersion(String version) {
        sharedPreferences.edit().putString("current_versionKey", version).commit();
    }

    /**
     * Callback with a single method, called by setApplicationLanguage after the new language has
     * been committed.
     */
    public interface LanguageListener {
        public void onSelectLanguage(String selectedLanguage);
    }
}
