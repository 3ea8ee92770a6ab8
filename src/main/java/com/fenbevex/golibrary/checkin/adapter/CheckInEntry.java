/*
 * Holds one check-in row as strings. Join date, expiry date, expired-in and plan name appear only
 * when CheckInAdapter runs with the member type.
 */
package com.fenbevex.golibrary.checkin.adapter;

/**
 * One of today's check-ins (today_logs.php), for a member or a staff user.
 */
public class CheckInEntry {
    /**
     * No defaults, so any field that is never set is null. CheckInAdapter treats a null out time
     * as still checked in, while other null fields print as "null"; the image is stored but that
     * adapter does not show it.
     */
    private String joinDate, expiryDate, memberId, image, name, contact, expiredIn, planName, inTime, outTime;

    public String getJoinDate() { return joinDate; }
    public void setJoinDate(String joinDate) { this.joinDate = joinDate; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
    public String getExpiredIn() { return expiredIn; }
    public void setExpiredIn(String expiredIn) { this.expiredIn = expiredIn; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
    public String getInTime() { return inTime; }
    public void setInTime(String inTime) { this.inTime = inTime; }
    public String getOutTime() { return outTime; }
    public void setOutTime(String outTime) { this.outTime = outTime; }
}
