/*
 * Plain holder for one history row: seven string fields with a getter and setter each, no checks
 * or conversions, so every field stays null until its setter is called.
 */
package com.fenbevex.golibrary.history.adapter;

/** One sent message (SMS history: number of parts; WhatsApp history: type and status). */
public class HistoryItem {
    /**
     * All values are kept as strings as given, including the date-time and the part count, so
     * callers format or parse them.
     */
    private String id, dateTime, mobileNo, noOfMsg, message, type, status;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public String getNoOfMsg() { return noOfMsg; }
    public void setNoOfMsg(String noOfMsg) { this.noOfMsg = noOfMsg; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
