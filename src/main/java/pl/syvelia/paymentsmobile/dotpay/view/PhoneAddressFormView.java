/*
 * Collects a payer's phone and postal address in an inflated layout and checks it against
 * per-field regexes and required flags that the owner sets through setters before calling
 * isAllRequiredData. setSpinner fills the country spinner with the default country moved to the
 * top, and its selection listener switches the postal-code rules. A Polish choice takes its regex
 * and required flag from the choice's fields and a 6-character limit, while any other country
 * makes the postal code optional, unchecked by regex and up to 20 characters. setViewData
 * pre-fills the fields from a payment model, and the getters read the current text straight from
 * the edit fields.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.events.OnSelectedCountryListener;
import pl.syvelia.paymentsmobile.dotpay.fragment.UserDataFragment;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Choice;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

/**
 * Views are bound in every constructor, so the setters that touch views can be called as soon as
 * the object exists.
 */
public class PhoneAddressFormView extends RelativeLayout {

    private static String POLAND = "POL";
    /**
     * Flag values held by currentCountryPostCode, not lengths or counts.
     */
    private static int POLISH_POSTAL_CODE = 1;
    private static int FOREIGN_POSTAL_CODE = 0;
    private static int MAX_FOREIGN_POSTAL_CODE_LENGTH = 20;
    private static int MAX_POLISH_POSTAL_CODE_LENGTH = 6;
    /**
     * Written only by the matching setters; the getters read the edit fields, not these strings.
     */
    String phone = "", street = "", buildingNum = "", flatNum = "", city = "", postalCode = "";
    String country;
    TextView countryTv;
    EditText phoneEv, streetEv, bdgNumEv, cityEv, postalCodeEv, apartmentNumEv;
    Spinner spinner;
    TextInputLayout mPhoneTil, mStreetTil, mBdgTil, mCityTil, mPostalCodeTil, mApartmentNumTil;
    /**
     * Defaults are empty, so a field made required must also get a regex: String.matches with ""
     * accepts only empty text, and empty text is rejected before the match.
     */
    String phoneRegex = "", streetRegex = "", buildingNumRegex = "", flatNumRegex = "", cityRegex = "", postalCodeRegex = "", countryRegex = "";
    /**
     * All default to false, so every field passes isAllRequiredData until its flag is set.
     */
    boolean isPhoneRequired, isStreetRequired, isBuildingNumRequired, isFlatRequired, isCityRequired, isPostalCodeRequired, isCountryRequired;
    /**
     * Value of the choice that setSpinner moves to the top; cleared when a non-Polish country is
     * selected.
     */
    private String countryDefault;
    private Choice selectedCountry;
    /**
     * setSpinner builds the spinner only when this equals "select", ignoring case.
     */
    private String countrySelected;
    /**
     * Holds the list as passed in, not the reordered list shown in the spinner.
     */
    private List<Choice> choices;
    /**
     * Starts as foreign, so the postal regex is not applied until a Polish choice is selected.
     */
    private int currentCountryPostCode = FOREIGN_POSTAL_CODE;
    /**
     * Used only for the Polish choice: it installs the field's regex as the postal pattern and
     * caps the field at 6 characters.
     */
    OnSelectedCountryListener onSelectCountryListener = new OnSelectedCountryListener() {
        @Override
        public void onSelectCountry(String regex) {
            setRegex(regex);
            setPostCodeMaxLen(MAX_POLISH_POSTAL_CODE_LENGTH);
        }
    };


    public PhoneAddressFormView(Context context) {
        super(context);
        prepareView(context, null);
    }

    public PhoneAddressFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareView(context, attrs);
    }

    public PhoneAddressFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareView(context, attrs);
    }

    /**
     * Clears any earlier error first, so a now-valid field loses its message. Optional fields pass
     * whatever they hold. Required empty text gets the missing-text message, and non-empty text
     * must match the whole pattern; for example, "\\d{9}" rejects "12345678". On failure the field
     * takes focus and the keyboard is requested.
     */
    private boolean isInputValidate(EditText et, String patternRegex, boolean required) {
        et.setError(null);
        String value = et.getText().toString();
        if (required) {
            if (!value.equalsIgnoreCase("")) {
                if (value.matches(patternRegex)) {
                    return true;
                }
                et.setError(getContext().getString(R.string.dpsdk_validation_general));
                showSoftKeyboard(et);
                return false;
            } else {
                et.setError(getContext().getString(R.string.dpsdk_error_text));
                showSoftKeyboard(et);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Follows the same steps as isInputValidate, except that for a foreign country any non-empty
     * text passes.
     */
    private boolean isPostCodeValidate(EditText et, String patternRegex, boolean required) {
        et.setError(null);
        String value = et.getText().toString();
        if (required) {
            if (!value.equalsIgnoreCase("")) {
                // Only Polish postal codes are checked against the regex
                if (currentCountryPostCode == POLISH_POSTAL_CODE && !value.matches(patternRegex)) {
                    et.setError(getContext().getString(R.string.dpsdk_validation_general));
                    showSoftKeyboard(et);
                    return false;
                }
                return true;
            } else {
                et.setError(getContext().getString(R.string.dpsdk_error_text));
                showSoftKeyboard(et);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this one, which is
     * what lets setUpView find them by id.
     */
    private void prepareView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_phone_address_view, this, true);
        setUpView();
    }

    /**
     * Has the same effect as setPostalCodeRegex; the Polish selection listener calls it.
     */
    private void setRegex(String postalCodeRegex) {
        this.postalCodeRegex = postalCodeRegex;

    }

    /**
     * The listener indexes into listOfChoices by position, so it must be the same list the adapter
     * shows, or the wrong choice would be read.
     */
    private void setSpinnerListener(final List<Choice> listOfChoices) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = listOfChoices.get(position);
                country = selectedCountry.getValue();

                // Each field of the Polish choice overwrites the regex and required flag in turn,
                // so with several fields the last one's values remain.
                if (country.equalsIgnoreCase(POLAND)) {
                    for (Field field : selectedCountry.getFields()) {
                        field.getRegex();
                        onSelectCountryListener.onSelectCountry(field.getRegex());
                        setPostalCodeRequired(Boolean.parseBoolean(field.getRequired()));
                        currentCountryPostCode = POLISH_POSTAL_CODE;
                    }
                } else {
                    setPostalCodeRequired(false);
                    countryDefault = "";
                    currentCountryPostCode = FOREIGN_POSTAL_CODE;
                    setPostCodeMaxLen(MAX_FOREIGN_POSTAL_CODE_LENGTH);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Every id must exist in dpsdk_phone_address_view. All later methods use these references.
     */
    private void setUpView() {

        phoneEv = (EditText) findViewById(R.id.phoneEv);
        streetEv = (EditText) findViewById(R.id.streetEv);
        bdgNumEv = (EditText) findViewById(R.id.bdgEv);
        apartmentNumEv = (EditText) findViewById(R.id.localEv);
        cityEv = (EditText) findViewById(R.id.cityEv);
        postalCodeEv = (EditText) findViewById(R.id.postCodeLEv);
        spinner = (Spinner) findViewById(R.id.country_spinner);
        mPhoneTil = (TextInputLayout) findViewById(R.id.phoneTil);
        mStreetTil = (TextInputLayout) findViewById(R.id.streetTil);
        mBdgTil = (TextInputLayout) findViewById(R.id.bdgTil);
        mApartmentNumTil = (TextInputLayout) findViewById(R.id.localTil);
        mCityTil = (TextInputLayout) findViewById(R.id.cityTil);
        mPostalCodeTil = (TextInputLayout) findViewById(R.id.postCodeTil);
        countryTv = (TextView) findViewById(R.id.countryTv);
    }

    /**
     * Focus comes first so the soft input is requested for this field. SHOW_IMPLICIT is only a
     * request, and the input method may not open.
     */
    private void showSoftKeyboard(EditText view) {
        view.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Returns false as soon as the street, building, flat, city or postal-code text is empty. The
     * required flags play no part here.
     */
    public boolean checkFieldsForEmptyValues() {
        String n = phoneEv.getText().toString();
        String s = streetEv.getText().toString();
        String bn = bdgNumEv.getText().toString();
        String fn = apartmentNumEv.getText().toString();
        String c = cityEv.getText().toString();
        String pc = postalCodeEv.getText().toString();

        if (s.isEmpty() || bn.isEmpty() || fn.isEmpty() || c.isEmpty() || pc.isEmpty()) {
            return false;
        }
        return true;
    }

    public String getBuildingNum() {
        return bdgNumEv.getText().toString();
    }

    public String getCity() {
        return cityEv.getText().toString();
    }

    /**
     * Holds the value of the last selected spinner choice or the last setCountry call, and is null
     * before either.
     */
    public String getCountry() {
        return country;
    }

    public String getFlatNum() {
        return apartmentNumEv.getText().toString();
    }

    public String getPhone() {
        return phoneEv.getText().toString();
    }

    public String getPostalCode() {
        return postalCodeEv.getText().toString();
    }

    public String getStreet() {
        return streetEv.getText().toString();
    }

    /**
     * Every check runs with no early exit, so each invalid field shows its error. Because each
     * failure requests focus, the last failing field in the order phone, street, building, flat,
     * city, postal code keeps the focus.
     */
    public boolean isAllRequiredData() {
        boolean dataValidate = true;
        if (!isInputValidate(phoneEv, phoneRegex, isPhoneRequired)) {
            dataValidate = false;
        }
        if (!isInputValidate(streetEv, streetRegex, isStreetRequired)) {
            dataValidate = false;
        }
        if (!isInputValidate(bdgNumEv, buildingNumRegex, isBuildingNumRequired)) {
            dataValidate = false;
        }
        if (!isInputValidate(apartmentNumEv, flatNumRegex, isFlatRequired)) {
            dataValidate = false;
        }
        if (!isInputValidate(cityEv, cityRegex, isCityRequired)) {
            dataValidate = false;
        }
        if (!isPostCodeValidate(postalCodeEv, postalCodeRegex, isPostalCodeRequired)) {
            dataValidate = false;
        }

        return dataValidate;
    }

    /**
     * Replaces any existing filters with a single LengthFilter, so later input beyond maxLen is
     * dropped.
     */
    public void setBuildingMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        bdgNumEv.setFilters(FilterArray);
    }

    /**
     * Sets the TextInputLayout hint, which shows as the field's floating label.
     */
    public void setBuildingNoTv(String text) {
        mBdgTil.setHint(text);
    }

    public void setBuildingNumRegex(String buildingNumRegex) {
        this.buildingNumRegex = buildingNumRegex;
    }

    public void setBuildingNumRequired(boolean isBuildingNumRequired) {
        this.isBuildingNumRequired = isBuildingNumRequired;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        cityEv.setFilters(FilterArray);
    }

    public void setCityRegex(String cityRegex) {
        this.cityRegex = cityRegex;
    }

    public void setCityRequired(boolean isCityRequired) {
        this.isCityRequired = isCityRequired;
    }

    public void setCityTv(String text) {
        mCityTil.setHint(text);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Must be called before setSpinner, which uses it to pick the choice shown first.
     */
    public void setCountryDefault(String country) {
        this.countryDefault = country;
    }

    public void setCountryRequired(boolean isCountryRequired) {
        this.isCountryRequired = isCountryRequired;
    }

    /**
     * Must be called before setSpinner; any value other than "select" leaves the spinner unfilled.
     */
    public void setCountrySelected(String country) {
        this.countrySelected = country;
    }

    public void setCountryTv(String text) {
        countryTv.setText(text);
    }

    public void setFlatMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        apartmentNumEv.setFilters(FilterArray);
    }

    public void setFlatNumRegex(String flatNumRegex) {
        this.flatNumRegex = flatNumRegex;
    }

    public void setFlatRequired(boolean isFlatRequired) {
        this.isFlatRequired = isFlatRequired;
    }

    public void setFlatTv(String text) {
        mApartmentNumTil.setHint(text);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        phoneEv.setFilters(FilterArray);
    }

    public void setPhoneRegex(String phoneRegex) {
        this.phoneRegex = phoneRegex;
    }

    public void setPhoneRequired(boolean isPhoneRequired) {
        this.isPhoneRequired = isPhoneRequired;
    }

    public void setPhoneTv(String text) {
        mPhoneTil.setHint(text);
    }

    /**
     * The spinner listener also calls this on each selection, replacing any limit set here with 6
     * or 20.
     */
    public void setPostCodeMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        postalCodeEv.setFilters(FilterArray);
    }

    public void setPostCodeTv(String text) {
        mPostalCodeTil.setHint(text);
    }

    /**
     * Sets the postal-code field's keyboard action to Done.
     */
    public void setPostalCodeKeyboardDone() {
        postalCodeEv.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setPostalCodeRegex(String postalCodeRegex) {
        this.postalCodeRegex = postalCodeRegex;
    }

    /**
     * Any later spinner selection overwrites this flag.
     */
    public void setPostalCodeRequired(boolean isPostalCodeRequired) {
        this.isPostalCodeRequired = isPostalCodeRequired;
    }

    /**
     * Each choice whose value equals countryDefault, ignoring case, is taken out, and the last
     * match is put at index 0. For example, DEU, POL, FRA with default POL gives POL, DEU, FRA. A
     * Polish default also makes the postal code required. With a null default nothing matches and
     * the order is kept.
     */
    public void setSpinner(List<Choice> spinnerList) {
        List<Choice> list = new ArrayList<>();
        Choice correctCountry = null;
        if (countrySelected != null) {
            if (countrySelected.equalsIgnoreCase("select")) {
                for (Choice choice : spinnerList) {
                    if (!choice.getValue().equalsIgnoreCase(countryDefault)) {
                        list.add(choice);
                    } else {
                        correctCountry = choice;
                    }
                }
                if (correctCountry != null) {
                    if (correctCountry.getValue().equalsIgnoreCase(POLAND)) {
                        isPostalCodeRequired = true;
                    }
                    list.add(0, correctCountry);
                }
                this.choices = spinnerList;
                // The adapter and the listener share list, so spinner positions map to the
                // reordered choices.
                ArrayAdapter<Choice> adapter = new ArrayAdapter<Choice>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
                spinner.setAdapter(adapter);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                setSpinnerListener(list);
            }
        }
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetMaxLen(int maxLen) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLen);
        streetEv.setFilters(FilterArray);
    }

    public void setStreetRegex(String streetRegex) {
        this.streetRegex = streetRegex;
    }

    public void setStreetRequired(boolean isStreetRequired) {
        this.isStreetRequired = isStreetRequired;
    }

    public void setStreetTv(String text) {
        mStreetTil.setHint(text);
    }

    /**
     * Attaches one shared watcher to the five address fields, so it is notified whenever any of
     * them changes.
     */
    public void setUpTextListener(UserDataFragment.DotPayTextWatcher dotPayTextWatcher) {
        streetEv.addTextChangedListener(dotPayTextWatcher);
        bdgNumEv.addTextChangedListener(dotPayTextWatcher);
        apartmentNumEv.addTextChangedListener(dotPayTextWatcher);
        cityEv.addTextChangedListener(dotPayTextWatcher);
        postalCodeEv.addTextChangedListener(dotPayTextWatcher);
    }

    /**
     * Pre-fills fields from sender information by key, ignoring case; a null value leaves the
     * field empty. The country key is matched but has no effect.
     */
    public void setViewData(PaymentModel paymentModel) {
        Map<String, String> senderInformation = paymentModel.getSenderInformation();
        if (senderInformation != null) {
            for (Map.Entry<String, String> entry : senderInformation.entrySet()) {
                if (entry.getValue() != null && entry.getKey().equalsIgnoreCase("phone")) {
                    phoneEv.setText(entry.getValue());
                    // Moves the cursor to the end of the pre-filled text.
                    phoneEv.setSelection(phoneEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("street")) {
                    streetEv.setText(entry.getValue());
                    streetEv.setSelection(streetEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("street_n1")) {
                    bdgNumEv.setText(entry.getValue());
                    bdgNumEv.setSelection(bdgNumEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("street_n2")) {
                    apartmentNumEv.setText(entry.getValue());
                    apartmentNumEv.setSelection(apartmentNumEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("city")) {
                    cityEv.setText(entry.getValue());
                    cityEv.setSelection(cityEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("postcode")) {
                    postalCodeEv.setText(entry.getValue());
                    postalCodeEv.setSelection(postalCodeEv.length());
                }
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("country")) {
                }

            }
        }
    }
}
