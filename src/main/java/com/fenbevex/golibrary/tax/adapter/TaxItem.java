package com.fenbevex.golibrary.tax.adapter;

import java.io.Serializable;

/**
 * One tax of the library (view_tax.php row): name and percentage. Sent to AddTax as "taxData" for editing.
 */
public class TaxItem implements Serializable {
    private String id;
    private String tax;
    private String percentage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
