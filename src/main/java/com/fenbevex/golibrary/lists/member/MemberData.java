/*
 * Holds one member as plain strings: nothing is parsed or checked, so amounts and dates keep the
 * text they were set with, and an unset field stays null. Each field has a getter and setter pair.
 * A later group of read-only aliases returns the same fields under other names, so a value set
 * through one setter is seen under both names. Every field is a String, so the whole object can be
 * written into an Intent extra as Serializable. Adding a field of a type that is not Serializable
 * would make that write fail at runtime.
 */
package com.fenbevex.golibrary.lists.member;

import java.io.Serializable;

/**
 * One member row of the member lists (fields as the list endpoints send them). It travels to the
 * member screens as the extras "memberData" / "memberDataProfile"; some screens read a field
 * under another getter name, given below the plain getters.
 */
public class MemberData implements Serializable {
    /**
     * lastInvoiceAmt, paidAmount, amount and dueAmount are four separate values. No getter here
     * derives one from another, so each one must be set from the response by itself.
     */
    private String lastInvoiceAmt;
    private String dueAmount;
    /**
     * id, memId and uid are three separate values. getId returns id, getMemberId and getMemberNo
     * return memId, and getUniqueId returns uid. Setting one of them never changes the others.
     */
    private String id;
    private String memId;
    private String memberName;
    private String memberAddress;
    private String cellPhone;
    /**
     * Also read through getVipFlag, which returns this same string.
     */
    private String vip;
    private String gender;
    /**
     * startDate, expiryDate, freezeDate, date, dob and marriageAnniversary are never parsed or
     * compared here, so their format is whatever the caller set.
     */
    private String startDate;
    private String expiryDate;
    private String image;
    /**
     * Also read through getFatherName.
     */
    private String fName;
    private String remark;
    private String freezeDate;
    private String planId;
    private String planName;
    private String paidAmount;
    private String trash;
    private String date;
    /**
     * id1, id2 and id3 are each read by three getters. For example, getId1, getDoc1 and
     * getDoc1Flag all return the same id1 string.
     */
    private String id1;
    private String id2;
    private String id3;
    private String homePhone;
    private String dob;
    /**
     * Also read through getEmail.
     */
    private String gmail;
    private String amount;
    private String marriageAnniversary;
    private String designation;
    private String emergencyName;
    private String emergencyPhone;
    private String referred;
    private String institute;
    private String course;
    private String uid;
    /**
     * receiptNo is also read as getInvoiceNo. receiptPt has no alias.
     */
    private String receiptNo;
    private String receiptPt;
    private String planType;
    private String seatId;
    private String seatNo;
    private String fromTime;
    private String toTime;
    private String batch;

    public String getLastInvoiceAmt() {
        return lastInvoiceAmt;
    }

    public void setLastInvoiceAmt(String lastInvoiceAmt) {
        this.lastInvoiceAmt = lastInvoiceAmt;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberAddress() {
        return memberAddress;
    }

    public void setMemberAddress(String memberAddress) {
        this.memberAddress = memberAddress;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFName() {
        return fName;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFreezeDate() {
        return freezeDate;
    }

    public void setFreezeDate(String freezeDate) {
        this.freezeDate = freezeDate;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getTrash() {
        return trash;
    }

    public void setTrash(String trash) {
        this.trash = trash;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getId3() {
        return id3;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGmail() {
        return gmail;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMarriageAnniversary() {
        return marriageAnniversary;
    }

    public void setMarriageAnniversary(String marriageAnniversary) {
        this.marriageAnniversary = marriageAnniversary;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getEmergencyName() {
        return emergencyName;
    }

    public void setEmergencyName(String emergencyName) {
        this.emergencyName = emergencyName;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone;
    }

    public String getReferred() {
        return referred;
    }

    public void setReferred(String referred) {
        this.referred = referred;
    }

    public String getInstitute() {
        return institute;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getReceiptPt() {
        return receiptPt;
    }

    public void setReceiptPt(String receiptPt) {
        this.receiptPt = receiptPt;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    /**
     * The read-only aliases start here. Each one returns an existing field and has no setter, so
     * its value can only come through the plain setters above. If a field is renamed or dropped,
     * its aliases must change with it, because callers may read it under either name.
     */
    public String getMemberId() {
        return memId;
    }

    public String getMemberNo() {
        return memId;
    }

    public String getName() {
        return memberName;
    }

    public String getAddress() {
        return memberAddress;
    }

    public String getEmail() {
        return gmail;
    }

    public String getFatherName() {
        return fName;
    }

    public String getAnniversary() {
        return marriageAnniversary;
    }

    public String getReferredBy() {
        return referred;
    }

    public String getCompany() {
        return institute;
    }

    /**
     * getDoc1 and getDoc1Flag both return id1, so the two names always give the same text.
     */
    public String getDoc1() {
        return id1;
    }

    public String getDoc2() {
        return id2;
    }

    public String getDoc3() {
        return id3;
    }

    public String getDoc1Flag() {
        return id1;
    }

    public String getDoc2Flag() {
        return id2;
    }

    public String getDoc3Flag() {
        return id3;
    }

    public String getVipFlag() {
        return vip;
    }

    /**
     * getEndDate and getExpiryDate return the same expiryDate value.
     */
    public String getEndDate() {
        return expiryDate;
    }

    public String getUniqueId() {
        return uid;
    }

    /**
     * getTotalAmount returns amount, not paidAmount or lastInvoiceAmt.
     */
    public String getTotalAmount() {
        return amount;
    }

    /**
     * getBillDate returns the general date field, not startDate.
     */
    public String getBillDate() {
        return date;
    }

    /**
     * getInvoiceNo returns receiptNo; receiptPt is reachable only through getReceiptPt.
     */
    public String getInvoiceNo() {
        return receiptNo;
    }
}
