/*
 * Data holder for one received payment with ten string fields: ids, entry date, member, invoice,
 * method, amount, and three method-specific references. Values are kept exactly as given, so
 * amounts stay text and nothing is parsed, checked or defaulted; any field not set stays null. The
 * collection adapter's rows read only the date, member name, invoice, method and amount.
 */
package com.fenbevex.golibrary.report.adapter;

/** One payment received (coll_range.php / coll_all.php row). */
public class CollectionEntry {
    /**
     * Card number, online payment method and cheque number are separate fields, so one entry can
     * carry whichever reference its payment method uses.
     */
    private String id, entryDate, memberId, memberName, invoiceNo, paymentMethod, amount, cardNo, onlinePaymentMethod, chequeNo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEntryDate() { return entryDate; }
    public void setEntryDate(String entryDate) { this.entryDate = entryDate; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getInvoiceNo() { return invoiceNo; }
    public void setInvoiceNo(String invoiceNo) { this.invoiceNo = invoiceNo; }
    public String getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getOnlinePaymentMethod() { return onlinePaymentMethod; }
    public void setOnlinePaymentMethod(String onlinePaymentMethod) { this.onlinePaymentMethod = onlinePaymentMethod; }
    public String getChequeNo() { return chequeNo; }
    public void setChequeNo(String chequeNo) { this.chequeNo = chequeNo; }
}
