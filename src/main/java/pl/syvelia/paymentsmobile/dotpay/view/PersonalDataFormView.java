/*
 * Form view with name, surname and email inputs. Callers configure it through setters for required
 * flags, name regexes, maximum lengths, hints and the email keyboard action, then can prefill it
 * from a PaymentModel. isAllRequiredData checks each field against its rule, sets error messages
 * and moves focus to failing fields. The regexes and required flags are only read during
 * validation, so they must be set before it runs.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.fragment.UserDataFragment;
import pl.syvelia.paymentsmobile.dotpay.model.PaymentModel;

public class PersonalDataFormView extends RelativeLayout {

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    TextInputLayout mNameTil;
    TextInputLayout mLastNameTil;
    TextInputLayout mEmailTil;
    AppCompatEditText nameEv;
    TextView nameErrorTv;
    TextView surnameErrorTv;
    AppCompatEditText surnameEv;
    AppCompatEditText emailEv;
    TextView emailErrorTv;
    String name = "";
    /**
     * Empty by default. A required field with an empty regex rejects every non-empty input,
     * because String.matches("") only accepts "", and the empty case is already caught earlier.
     * For example, "Ann" gets the general error, so setFirstNameRegex or setLastNameRegex has to
     * be called before the field is marked as required.
     */
    String nameRegex = "";
    String surnameRegex = "";
    boolean isNameRequired;
    boolean isSurnameRequired;
    boolean isEmailRequired;
    RelativeLayout main_user_data;

    public PersonalDataFormView(Context context) {
        super(context);
        initViews(context, null);
    }

    public PersonalDataFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PersonalDataFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_personal_data_view, this, true);
        setUpView();
    }

    /**
     * The old error is cleared first, so a now-valid field loses its error. An optional field
     * passes without any regex check, even when it is filled. For a required field, empty input
     * gets the missing-value message and non-matching input gets the general message.
     * String.matches compares the whole text against the pattern. Both failure cases move focus to
     * the field and ask for the keyboard.
     */
    private boolean isInputValidate(EditText editText, String regex, boolean isFieldRequired) {
        editText.setError(null);
        String strField = editText.getText().toString();
        if (isFieldRequired) {
            if (!strField.equalsIgnoreCase("")) {
                if (strField.matches(regex)) {
                    return true;
                } else {
                    editText.setError(getContext().getString(R.string.dpsdk_validation_general));
                    showSoftKeyboard(editText);
                    return false;
                }
            } else {
                editText.setError(getContext().getString(R.string.dpsdk_validation_missing_value));
                showSoftKeyboard(editText);
                return false;
            }
        } else {
            return true;
        }
    }

    private void setUpView() {
        nameEv = findViewById(R.id.nameEv);
        surnameEv = findViewById(R.id.lastNameEv);
        emailEv = findViewById(R.id.emailEv);

        nameErrorTv = findViewById(R.id.nameError);
        surnameErrorTv = findViewById(R.id.surnameError);
        emailErrorTv = findViewById(R.id.emailError);
        main_user_data = findViewById(R.id.main_user_data);
        mNameTil = findViewById(R.id.nameTil);
        mLastNameTil = findViewById(R.id.lastNameTil);
        mEmailTil = findViewById(R.id.emailTil);
    }

    private void showSoftKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the soft keyboard without forcing it open.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Ignores the required flags and regexes: it is true only when all three fields hold at least
     * one character.
     */
    public boolean checkFieldsForEmptyValues() {
        String email = emailEv.getText().toString();
        String name = nameEv.getText().toString();
        String surname = surnameEv.getText().toString();
        return !email.isEmpty() && !name.isEmpty() && !surname.isEmpty();
    }

    public String getEmail() {
        return emailEv.getText().toString();
    }

    public String getName() {
        return nameEv.getText().toString();
    }

    public EditText getNameEv() {
        return nameEv;
    }

    public String getSurname() {
        return surnameEv.getText().toString();
    }

    /**
     * Each field is checked even after an earlier failure, so every invalid field gets its own
     * error. Because each failure takes focus, the last failing field ends up focused; for
     * example, if name and email both fail, email keeps focus.
     */
    public boolean isAllRequiredData() {
        boolean isAllValuesCorrect = true;
        if (!isInputValidate(nameEv, nameRegex, isNameRequired)) {
            isAllValuesCorrect = false;
        }
        if (!isInputValidate(surnameEv, surnameRegex, isSurnameRequired)) {
            isAllValuesCorrect = false;
        }
        if (!isInputValidate(emailEv, EMAIL_PATTERN, isEmailRequired)) {
            isAllValuesCorrect = false;
        }
        return isAllValuesCorrect;
    }

    /**
     * Runs the full validation, so scrolling can show errors and move focus.
     */
    public void onScrollEvent() {
        isAllRequiredData();
    }

    /**
     * With DONE the email keyboard offers to finish; with NEXT it moves on to the following field.
     */
    public void setEmailKeyboardDone(boolean isLastField) {
        if (isLastField) {
            emailEv.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            emailEv.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * setFilters replaces every filter already on the field with this one length filter. For
     * example, a size of 5 keeps "abcde" out of "abcdefg". The name and surname setters below work
     * the same way.
     */
    public void setEmailMaxLength(int size) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(size);
        emailEv.setFilters(filterArray);
    }

    public void setEmailRequired(boolean isRequired) {
        isEmailRequired = isRequired;
    }

    public void setEmailTv(String emailTitle) {
        mEmailTil.setHint(emailTitle);
    }

    public void setFirstNameRegex(String regex) {
        nameRegex = regex;
    }

    public void setLastNameMaxLength(int size) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(size);
        surnameEv.setFilters(filterArray);
    }

    public void setLastNameRegex(String regex) {
        surnameRegex = regex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMaxLength(int size) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(size);
        nameEv.setFilters(filterArray);
    }

    public void setNameRequired(boolean isRequired) {
        isNameRequired = isRequired;
    }

    public void setNameTv(String nameTitle) {
        mNameTil.setHint(nameTitle);
    }

    public void setSurnameRequired(boolean isRequired) {
        isSurnameRequired = isRequired;
    }

    public void setSurnameTv(String surnameTitle) {
        mLastNameTil.setHint(surnameTitle);
    }

    /**
     * The same watcher instance is attached to all three fields, so it receives edits from each of
     * them.
     */
    public void setUpTextListener(UserDataFragment.DotPayTextWatcher dotPayTextWatcher) {
        nameEv.addTextChangedListener(dotPayTextWatcher);
        surnameEv.addTextChangedListener(dotPayTextWatcher);
        emailEv.addTextChangedListener(dotPayTextWatcher);
    }

    /**
     * Keys are matched without regard to case. Each selection puts the cursor at the end of the
     * prefilled text, as the field's length filter left it.
     */
    public void setViewData(PaymentModel paymentModel) {
        // A null map leaves the fields as they are, and keys other than the three names are
        // ignored. If the map holds two keys that differ only in case, such as "Email" and
        // "EMAIL", the value visited last in iteration order wins.
        Map<String, String> paymentInfo = paymentModel.getSenderInformation();
        if (paymentInfo != null) {
            for (Map.Entry<String, String> pair : paymentInfo.entrySet()) {
                if (pair.getKey().equalsIgnoreCase("firstname")) {
                    String text = pair.getValue();
                    nameEv.setText(text);
                    nameEv.setSelection(nameEv.length());
                }
                if (pair.getKey().equalsIgnoreCase("lastname")) {
                    String text = pair.getValue();
                    surnameEv.setText(text);
                    surnameEv.setSelection(surnameEv.length());
                }
                if (pair.getKey().equalsIgnoreCase("email")) {
                    String text = pair.getValue();
                    emailEv.setText(text);
                    emailEv.setSelection(emailEv.length());
                }
            }
        }
    }

    public interface OnPaymentMethodClickListener {
        void onChannelClick();
    }
}
