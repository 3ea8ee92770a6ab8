/*
 * Plain holder for one row of the due report. Every field is a String with a getter and a setter,
 * and nothing is parsed or computed here, so amount, paidAmount, tax and dueAmount keep whatever
 * text was set. All fields start as null and none is required.
 */
package com.fenbevex.golibrary.lists.due;

/** One member with an outstanding due amount, as listed by due_report.php. */
public class DueAmount {
    /**
     * dueAmount is stored on its own rather than worked out from amount and paidAmount, so what is
     * shown is whatever text the report supplied.
     */
    private String id, date, image, memberName, memberAddress, cellPhone, expiryDate, amount, paidAmount, gender, tax, dueAmount;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getMemberAddress() { return memberAddress; }
    public void setMemberAddress(String memberAddress) { this.memberAddress = memberAddress; }
    public String getCellPhone() { return cellPhone; }
    public void setCellPhone(String cellPhone) { this.cellPhone = cellPhone; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getPaidAmount() { return paidAmount; }
    public void setPaidAmount(String paidAmount) { this.paidAmount = paidAmount; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getTax() { return tax; }
    public void setTax(String tax) { this.tax = tax; }
    public String getDueAmount() { return dueAmount; }
    public void setDueAmount(String dueAmount) { this.dueAmount = dueAmount; }
}
