/*
 * Plain holder for one invoice row in which every field is a string left null until set. The
 * adapter relies on those nulls to hide the lines a caller never filled. Nothing is checked or
 * converted, and amounts stay text exactly as given.
 */
package com.fenbevex.golibrary.shared.invoice;

/**
 * One invoice row of a member: the dashboard's full row (amounts, total and balance) or the
 * profile's short row (date, number, paid amount and an action label).
 */
public class InvoiceItem {
    private String id, entryDate, invoiceNo, amount, discount, tax, enrollmentFee, paid, balance, total, action;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEntryDate() { return entryDate; }
    public void setEntryDate(String entryDate) { this.entryDate = entryDate; }
    /**
     * Alias of setEntryDate: a bill date goes into the same field, so whichever of the two is
     * called last wins.
     */
    public void setBillDate(String billDate) { this.entryDate = billDate; }
    public String getInvoiceNo() { return invoiceNo; }
    public void setInvoiceNo(String invoiceNo) { this.invoiceNo = invoiceNo; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getTax() { return tax; }
    public void setTax(String tax) { this.tax = tax; }
    public String getEnrollmentFee() { return enrollmentFee; }
    public void setEnrollmentFee(String enrollmentFee) { this.enrollmentFee = enrollmentFee; }
    public String getPaid() { return paid; }
    public void setPaid(String paid) { this.paid = paid; }
    /**
     * Alias of setPaid that writes the same field, so either setter fills the adapter's Paid line.
     */
    public void setPaidAmount(String paidAmount) { this.paid = paidAmount; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
