package com.fenbevex.golibrary.data.plan;

/**
 * One plan a member bought (a row of my_plan), with its invoice amounts.
 */
public class PlanItem {
    private String planName, startDate, endDate, invoiceNo, planAmount, discountAmount, taxAmount, paidAmount, dueAmount, total;

    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getInvoiceNo() { return invoiceNo; }
    public void setInvoiceNo(String invoiceNo) { this.invoiceNo = invoiceNo; }
    public String getPlanAmount() { return planAmount; }
    public void setPlanAmount(String planAmount) { this.planAmount = planAmount; }
    public String getDiscountAmount() { return discountAmount; }
    public void setDiscountAmount(String discountAmount) { this.discountAmount = discountAmount; }
    public String getTaxAmount() { return taxAmount; }
    public void setTaxAmount(String taxAmount) { this.taxAmount = taxAmount; }
    public String getPaidAmount() { return paidAmount; }
    public void setPaidAmount(String paidAmount) { this.paidAmount = paidAmount; }
    public String getDueAmount() { return dueAmount; }
    public void setDueAmount(String dueAmount) { this.dueAmount = dueAmount; }
    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }
}
