package com.fenbevex.golibrary.library.model;

/**
 * One library (organisation) of the account, as listed by view_org.php.
 */
public class LibraryItem {
    private String id = "";
    private String name = "";
    private String mSeats = "";
    private String planExpType = "";
    private String date = "";
    private String expiryDate = "";
    private String status = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMSeats(String mSeats) {
        this.mSeats = mSeats;
    }

    public void setPlanExpType(String planExpType) {
        this.planExpType = planExpType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLibId() {
        return id;
    }

    public String getLibName() {
        return name;
    }

    public String getLibSeats() {
        return mSeats;
    }

    public String getPlanType() {
        return planExpType;
    }

    public String getLibDate() {
        return date;
    }

    public String getUserSubExpire() {
        return expiryDate;
    }

    public String getSubStatus() {
        return status;
    }
}
