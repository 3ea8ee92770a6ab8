package com.fenbevex.golibrary.libraries.adapter;

import java.io.Serializable;

/**
 * One library (organisation) of the account (view_org.php). Sent to AddLibNew as "libData" for editing.
 */
public class LibraryItem implements Serializable {
    private String date, expiryDate, subProId, id, muid, name, logo, address, address2, city, state, email, phone, country, currency, website, gstNo, ownerContact, autoMsg, status, mSeats, planExpType, batchChange, notes;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getSubProId() { return subProId; }
    public void setSubProId(String subProId) { this.subProId = subProId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMuid() { return muid; }
    public void setMuid(String muid) { this.muid = muid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getGstNo() { return gstNo; }
    public void setGstNo(String gstNo) { this.gstNo = gstNo; }
    public String getOwnerContact() { return ownerContact; }
    public void setOwnerContact(String ownerContact) { this.ownerContact = ownerContact; }
    public String getAutoMsg() { return autoMsg; }
    public void setAutoMsg(String autoMsg) { this.autoMsg = autoMsg; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMSeats() { return mSeats; }
    public void setMSeats(String mSeats) { this.mSeats = mSeats; }
    public String getPlanExpType() { return planExpType; }
    public void setPlanExpType(String planExpType) { this.planExpType = planExpType; }
    public String getBatchChange() { return batchChange; }
    public void setBatchChange(String batchChange) { this.batchChange = batchChange; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
}
