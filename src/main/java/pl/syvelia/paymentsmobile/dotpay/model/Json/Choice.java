package pl.syvelia.paymentsmobile.dotpay.model.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of a select field; the spinners show its label.
 */
public class Choice {
    private String value;
    private String label;
    private List<Field> fields = new ArrayList<>();

    public String getValue() {
        return value;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return label;
    }
}
