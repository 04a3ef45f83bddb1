/*
 * A compound view holds the consent checkboxes for regulations, personal-data processing and
 * warranty, each paired with a description text that toggles its box when tapped. The setXxxCheck
 * methods pre-tick a box from a Field default, and the String setters fill the texts.
 * isAllRequiredData copies the three box states into fields and puts an error on each unticked
 * required description. isBylaw, isPersonalData and isWarranty return those copied fields, so they
 * reflect the last isAllRequiredData call, not the live checkboxes.
 */
package pl.syvelia.paymentsmobile.dotpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.syvelia.paymentsmobile.dotpay.R;
import pl.syvelia.paymentsmobile.dotpay.model.Json.Field;

public class AgreementFormView extends RelativeLayout {

    CheckBox acceptPersonalCheckBox;

    CheckBox acceptRegulationsCheckBox;
    CheckBox warrantyCheckBox;
    TextView regulationTv;
    TextView policyErrorTv;
    TextView regulationDescripTv;
    TextView personalDataTv;
    TextView acceptPersonalDescripTv;
    TextView warrantyDescriptTv;
    TextView warrantyHeaderTv;
    RelativeLayout warrantyRelativeLayout;

    private int listPickerStyle;
    private int buttonStyle;
    private int textViewStyle;
    private int editTextStyle;
    private int checkBoxStyle;
    private int progressBarStyle;
    private int channelBackGroundColor;
    private int validatorColor;
    private int backgroundColor;

    private RelativeLayout relativeLayout;
    /**
     * Copies of the checkbox states taken by isAllRequiredData. They stay false until it first
     * runs.
     */
    private boolean personalData;
    private boolean bylaw;
    private boolean warranty;


    public AgreementFormView(Context context) {
        super(context);
        initViews(context, null);
    }

    public AgreementFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AgreementFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * All three constructors end here, so inflation, lookups and listener wiring happen once per
     * instance whichever constructor the layout system picks. Inflating with attachToRoot true
     * adds the layout's views as children of this RelativeLayout before findViewById searches
     * them.
     */
    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dpsdk_agreement_view, this, true);

        acceptPersonalCheckBox = (CheckBox) findViewById(R.id.acceptPersonalPolicyChBox);
        acceptRegulationsCheckBox = (CheckBox) findViewById(R.id.acceptRegulationsCheckBox);

        warrantyCheckBox = (CheckBox) findViewById(R.id.warrantyCheckBox);


        regulationTv = (TextView) findViewById(R.id.regulationTv);
        regulationDescripTv = (TextView) findViewById(R.id.regulationDescripTv);
        // The personal-data header is looked up under the id credit_card_view_store_cvv_header as
        // it stands in the layout.
        personalDataTv = (TextView) findViewById(R.id.credit_card_view_store_cvv_header);
        acceptPersonalDescripTv = (TextView) findViewById(R.id.acceptpersonalPolicyDescripTv);
        warrantyDescriptTv = (TextView) findViewById(R.id.warrantyDescripTv);
        warrantyHeaderTv = (TextView) findViewById(R.id.warrantyHeader);
        warrantyRelativeLayout = (RelativeLayout) findViewById(R.id.warranty);

        // Must come after every lookup above, because the listeners are attached to the views just
        // found.
        setViewData();
    }

    private void setOnCheckBoxListener(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
    }

    /**
     * The click handler reads the acceptPersonalCheckBox field at click time, not the parameter,
     * and inverts its state. A tap on the text therefore toggles the box just like a tap on the
     * box itself.
     */
    private void setOnPersonaPolicyDescription(TextView acceptPersonalDescripTv) {
        acceptPersonalDescripTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptPersonalCheckBox
                        .setChecked(acceptPersonalCheckBox.isChecked() ?
                                false :
                                true);
            }
        });
    }

    /**
     * Same toggle rule as the personal-data description, applied to the regulations checkbox
     * field.
     */
    private void setOnRegulationDescription(TextView regulationDescripTv) {
        regulationDescripTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptRegulationsCheckBox
                        .setChecked(acceptRegulationsCheckBox.isChecked() ?
                                false :
                                true);
            }
        });
    }

    /**
     * Same toggle rule, applied to the warrantyCheckBox field as it is when the click happens.
     */
    private void setOnWarrantyDescription(TextView warrantyDescriptTv) {
        warrantyDescriptTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                warrantyCheckBox
                        .setChecked(warrantyCheckBox.isChecked() ?
                                false :
                                true);
            }
        });
    }

    /**
     * Only the three description texts get toggle listeners. regulationTv, personalDataTv and
     * warrantyHeaderTv receive no click handling here.
     */
    private void setViewData() {
        setOnCheckBoxListener(acceptPersonalCheckBox);
        setOnCheckBoxListener(acceptRegulationsCheckBox);

        setOnRegulationDescription(regulationDescripTv);

        setOnPersonaPolicyDescription(acceptPersonalDescripTv);

        setOnWarrantyDescription(warrantyDescriptTv);
    }


    public TextView getAcceptPersonalDescripTv() {
        return acceptPersonalDescripTv;
    }

    public TextView getRegulationDescripTv() {
        return regulationDescripTv;
    }

    public CheckBox getWarrantyCheckBox() {
        return warrantyCheckBox;
    }

    public TextView getWarrantyDescriptTv() {
        return warrantyDescriptTv;
    }

    public TextView getWarrantyHeaderTv() {
        return warrantyHeaderTv;
    }

    public RelativeLayout getWarrantyRelativeLayout() {
        return warrantyRelativeLayout;
    }

    /**
     * Old errors on both required descriptions are cleared first, so a box ticked since the last
     * check loses its message. Regulations and personal data are required. Warranty is recorded
     * but never makes the result false. Both failures are reported in one pass rather than
     * stopping at the first. Example: regulations ticked and personal data unticked gives false,
     * with the message only on acceptPersonalDescripTv.
     */
    public boolean isAllRequiredData() {
        boolean result = true;

        regulationDescripTv.setError(null);

        acceptPersonalDescripTv.setError(null);
        bylaw = acceptRegulationsCheckBox.isChecked();
        personalData = acceptPersonalCheckBox.isChecked();
        warranty = warrantyCheckBox.isChecked();
        if (!bylaw) {
            regulationDescripTv.setError(getContext().getString(R.string.dpsdk_validation_check_box));
            result = false;
        }
        if (!personalData) {
            acceptPersonalDescripTv.setError(getContext().getString(R.string.dpsdk_validation_check_box));
            result = false;
        }

        return result;
    }


    /**
     * Maps the stored copy to "1" or "0", so it returns "0" if isAllRequiredData has not run yet.
     */
    public String isBylaw() {
        return bylaw ? "1" : "0";
    }

    public String isPersonalData() {
        return personalData ? "1" : "0";
    }

    public boolean isWarranty() {
        return warranty;
    }

    public void setAcceptPersonalDescripTv(String acceptPersonalDescripTv) {
        this.acceptPersonalDescripTv.setText(acceptPersonalDescripTv);
    }

    /**
     * Only a Check-type field whose default equals "1", ignoring case, ticks the box. Any other
     * default or type leaves the box as it is and never unticks it. A null parsed type makes the
     * switch throw.
     */
    public void setPersonalDataCheck(Field personalDataCheck) {
        Field.Type type = personalDataCheck.getParsedType();
        switch (type) {
            case Check:
                if (personalDataCheck.getDefaultValue() != null && personalDataCheck.getDefaultValue().equalsIgnoreCase("1")) {
                    acceptPersonalCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    public void setPersonalDataTv(String personalDataTv) {
        this.personalDataTv.setText(personalDataTv);
    }

    /**
     * Same rule as setPersonalDataCheck, applied to the regulations checkbox.
     */
    public void setRegulationCheck(Field regulationCheck) {
        Field.Type type = regulationCheck.getParsedType();
        switch (type) {
            case Check:
                if (regulationCheck.getDefaultValue() != null && regulationCheck.getDefaultValue().equalsIgnoreCase("1")) {
                    acceptRegulationsCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Swaps only the stored reference. The toggle listener stays on the view found at
     * construction, while isAllRequiredData and the String setter then use the new view.
     */
    public void setRegulationDescripTv(TextView regulationDescripTv) {
        this.regulationDescripTv = regulationDescripTv;
    }

    public void setRegulationDescripTv(String regulationDescripTv) {
        this.regulationDescripTv.setText(regulationDescripTv);
    }

    public void setRegulationTv(String regulationTv) {
        this.regulationTv.setText(regulationTv);
    }

    /**
     * Same rule as setPersonalDataCheck, applied to the warranty checkbox.
     */
    public void setWarrantyCheck(Field warrantyCheck) {
        Field.Type type = warrantyCheck.getParsedType();
        switch (type) {
            case Check:
                if (warrantyCheck.getDefaultValue() != null && warrantyCheck.getDefaultValue().equalsIgnoreCase("1")) {
                    warrantyCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The warranty description's listener reads this field at click time, so after the swap taps
     * toggle the new box, and isAllRequiredData reads it too.
     */
    public void setWarrantyCheckBox(CheckBox warrantyCheckBox) {
        this.warrantyCheckBox = warrantyCheckBox;
    }

    public void setWarrantyDescriptTv(String warrantyDescriptTv) {
        this.warrantyDescriptTv.setText(warrantyDescriptTv);
    }


}
