/*
 * Plain holder for one payment's id, entry date, amount and method, all kept as the strings given,
 * so amounts are never summed or reformatted here. Fields stay null until set. The history adapter
 * reads the date, amount and method for display and the id for delete requests.
 */
package com.fenbevex.golibrary.payment.history;

/**
 * One payment made against an invoice (view_payments.php row).
 */
public class PayHistoryItem {
    private String id;
    private String entryDate;
    private String amount;
    private String paymentMethod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}
