package com.fenbevex.golibrary.logs.history.adapter;

/**
 * One row of an attendance log (view_logs.php): date, first and last punch, status, and a note
 * (the member's own log) or the phone (the staff's report).
 */
public class AttendanceLog {
    private String logDate, logTime, status, lastLogTime, note, phone;

    public String getLogDate() { return logDate; }
    public void setLogDate(String logDate) { this.logDate = logDate; }
    public String getLogTime() { return logTime; }
    public void setLogTime(String logTime) { this.logTime = logTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getLastLogTime() { return lastLogTime; }
    public void setLastLogTime(String lastLogTime) { this.lastLogTime = lastLogTime; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
