/*
 * Plain string holder for one member, used by both MemberAdapter and MemberListAdapter. Nothing is
 * parsed, so amounts and dates stay as text.
 */
package com.fenbevex.golibrary.memberreport.list;

/** One member row of the member report (ViewExcel) and of the bulk-SMS member picker. */
public class MemberItem {
    /**
     * id and memId are separate values. MemberListAdapter keys tick state and listener calls by
     * id, while MemberAdapter shows memId.
     */
    private String id, memId, name, mobile, plan, expiryDate, amount, dueAmount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMemId() { return memId; }
    public void setMemId(String memId) { this.memId = memId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPlan() { return plan; }
    public void setPlan(String plan) { this.plan = plan; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getDueAmount() { return dueAmount; }
    public void setDueAmount(String dueAmount) { this.dueAmount = dueAmount; }
}
