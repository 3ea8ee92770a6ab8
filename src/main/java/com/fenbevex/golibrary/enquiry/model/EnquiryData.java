package com.fenbevex.golibrary.enquiry.model;

import java.io.Serializable;

/**
 * One enquiry as view_enquiry.php lists it. ManageEnquiry fills it, AddEnquiry (edit) and
 * AddMember (convert to member) read it: phone is "number", description is "ientry", the
 * follow-up is "date time" and the plan is "package".
 */
public class EnquiryData implements Serializable {
    private String id = "", logBy = "", enquiryNo = "", name = "", number = "", address = "", entry = "",
            inquiryType = "", customerType = "", followUp = "", date = "", packageId = "", lastInquiryThread = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setLogBy(String logBy) { this.logBy = logBy; }
    public String getEnquiryNo() { return enquiryNo; }
    public void setEnquiryNo(String enquiryNo) { this.enquiryNo = enquiryNo; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return number; }
    public String getCellPhone() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDescription() { return entry; }
    public void setEntry(String entry) { this.entry = entry; }
    public void setInquiryType(String inquiryType) { this.inquiryType = inquiryType; }
    public void setCustomerType(String customerType) { this.customerType = customerType; }
    public String getFollowupDate() { return followUp; }
    public void setFollowUp(String followUp) { this.followUp = followUp; }
    public String getEnquiryDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getPlan() { return packageId; }
    public void setPackage(String packageId) { this.packageId = packageId; }
    public String getLastInquiryThread() { return lastInquiryThread; }
    public void setLastInquiryThread(String lastInquiryThread) { this.lastInquiryThread = lastInquiryThread; }
}
