/*
 * Stores one form name linked to a Channel row through a foreign column.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.j256.ormlite.field.DatabaseField;

public class FormName {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    private String formName;

    /**
     * The foreign column holds the Channel's dbId, its ORMLite id, and not the channel's own id
     * field.
     */
    @DatabaseField(foreign = true)
    private Channel channel;

    /**
     * Leaves id at 0 so the database generates it on insert.
     */
    public FormName(String formName) {
        this.formName = formName;
    }

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public FormName() {

    }

    public Channel getChannel() {
        return channel;
    }

    public String getFormName() {
        return formName;
    }

    public int getId() {
        return id;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String toString() {
        return "FormName{" +
                "id=" + id +
                ", formName='" + formName + '\'' +
                '}';
    }
}
