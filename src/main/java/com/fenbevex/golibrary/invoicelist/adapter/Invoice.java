/*
 * Plain holder for one invoice payment: ten string fields with a getter and setter each, no checks
 * or conversions, so a field stays null until its setter runs.
 */
package com.fenbevex.golibrary.invoicelist.adapter;

/** One invoice/payment row of invoice.php, or of a deleted member's invoices offered for deletion. */
public class Invoice {
    /**
     * Amounts, dates and ids are kept as strings as received. InvoiceAdapter shows the
     * deleted-member tag when memberTrash equals 1, and a null memberTrash counts as not deleted
     * because the literal is compared first. When setting the delete flag, the adapter groups
     * payments by equal invoiceNo.
     */
    private String id, entryDate, memberId, memberName, invoiceNo, paymentMethod, paidAmount, memberTrash, planId, planName;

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
    public String getPaidAmount() { return paidAmount; }
    public void setPaidAmount(String paidAmount) { this.paidAmount = paidAmount; }
    public String getMemberTrash() { return memberTrash; }
    public void setMemberTrash(String memberTrash) { this.memberTrash = memberTrash; }
    public String getPlanId() { return planId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
}
