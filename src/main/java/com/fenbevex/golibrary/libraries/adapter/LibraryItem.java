/*
 * Holds one library's fields as strings, filled through setters and read by the adapters and
 * AddLibNew. It is Serializable, so it can travel whole as an Intent extra. Several getters have
 * names that differ from their field and setter: getLibDate reads date, getUserSubExpire reads
 * expiryDate, getLibId reads id, getSubStatus reads status, getLibSeats reads mSeats and
 * getPlanType reads planExpType.
 */
package com.fenbevex.golibrary.libraries.adapter;

import java.io.Serializable;

/**
 * One library (organisation) of the account (view_org.php): a row of ManageLib (sent to AddLibNew as
 * "libData" for editing) and of the dashboard's library switcher.
 */
public class LibraryItem implements Serializable {
    /**
     * These seven fields start as empty strings, so their getters return empty text rather than
     * null until a setter stores something else.
     */
    private String date = "", expiryDate = "", id = "", name = "", status = "", mSeats = "", planExpType = "";
    /**
     * These fields start as null. muid, logo, address2, country, currency, website, gstNo,
     * ownerContact, autoMsg, batchChange and notes have setters only, so they travel with the
     * serialized item but cannot be read back through this class.
     */
    private String subProId, muid, logo, address, address2, city, state, email, phone, country, currency, website, gstNo,
            ownerContact, autoMsg, batchChange, notes;

    public String getLibDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getUserSubExpire() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getSubProId() { return subProId; }
    public void setSubProId(String subProId) { this.subProId = subProId; }
    /**
     * An item that is never given an id returns an empty id. AddLibNew treats an empty id as a new
     * library, so such an item would be saved with type=add.
     */
    public String getLibId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setMuid(String muid) { this.muid = muid; }
    public String getLibName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setCountry(String country) { this.country = country; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setWebsite(String website) { this.website = website; }
    public void setGstNo(String gstNo) { this.gstNo = gstNo; }
    public void setOwnerContact(String ownerContact) { this.ownerContact = ownerContact; }
    public void setAutoMsg(String autoMsg) { this.autoMsg = autoMsg; }
    public String getSubStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLibSeats() { return mSeats; }
    public void setMSeats(String mSeats) { this.mSeats = mSeats; }
    public String getPlanType() { return planExpType; }
    public void setPlanExpType(String planExpType) { this.planExpType = planExpType; }
    public void setBatchChange(String batchChange) { this.batchChange = batchChange; }
    public void setNotes(String notes) { this.notes = notes; }
}
