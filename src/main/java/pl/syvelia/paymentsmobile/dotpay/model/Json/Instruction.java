/*
 * Holds a text string, an HTML string and a list of Param values, each read and replaced through
 * plain accessors, and toString prints all three.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import java.util.ArrayList;
import java.util.List;

public class Instruction {

    private String text;

    private String html;

    /**
     * Starts as an empty ArrayList, so getParams returns a list rather than null unless setParams
     * was given null.
     */
    private List<Param> params = new ArrayList<>();

    public String getHtml() {
        return html;
    }

    public List<Param> getParams() {
        return params;
    }

    public String getText() {
        return text;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setParams(List<Param> params) {
        this.params = params;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "Instruction{" +
                "text='" + text + '\'' +
                ", html='" + html + '\'' +
                ", params=" + params +
                '}';
    }
}
