/*
 * Describes a payment form with a name, a label and its fields, stored by ORMLite. Its Field rows
 * are loaded through an eager foreign collection, matched by each Field's foreign form column.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Form {

    @DatabaseField(generatedId = true)
    private long dbId;
    @DatabaseField
    int id;

    @DatabaseField
    private String form_name;
    @DatabaseField
    private String form_label;
    /**
     * Eager, so querying a Form also loads every Field row whose form column points at it,
     * replacing the initial empty list.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Field> fields = new ArrayList();

    public Form(){

    }



    /**
     * Stores the given list itself; dbId and id stay 0 until the row is inserted.
     */
    public Form(String form_name, String form_label, List<Field> fields) {
        this.form_name = form_name;
        this.form_label = form_label;
        this.fields = fields;
    }

    public Collection<Field> getFields() {
        return fields;
    }

    public String getForm_label() {
        return form_label;
    }

    public String getForm_name() {
        return form_name;
    }

    /**
     * Accepts only a List, while getFields returns the wider Collection type.
     */
    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setForm_label(String form_label) {
        this.form_label = form_label;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
    }
}
