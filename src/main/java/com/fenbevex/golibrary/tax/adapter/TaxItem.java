package com.fenbevex.golibrary.tax.adapter;

/**
 * One tax of the library (view_tax.php row): name and percentage.
 */
public class TaxItem {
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
