/*
 * Holds a card brand's name, code name and logo as an ORMLite row with a database-generated id.
 * CreditCardInfo links to it as an auto-created, auto-refreshed foreign field.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import com.j256.ormlite.field.DatabaseField;

public class Brand {
    /**
     * The column is named code_name, while its accessors are getCodename and setCodename.
     */
    @DatabaseField
    private String code_name;
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String logo;
    @DatabaseField
    private String name;

    public String getCodename() {
        return this.code_name;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public void setCodename(String code_name) {
        this.code_name = code_name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves out the id, so two brands that differ only by id print the same.
     */
    public String toString() {
        return "Brand{name='" + this.name + '\'' + ", code_name='" + this.code_name + '\'' + ", logo='" + this.logo + '\'' + '}';
    }
}
