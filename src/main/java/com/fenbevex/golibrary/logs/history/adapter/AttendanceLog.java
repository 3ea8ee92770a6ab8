package com.fenbevex.golibrary.logs.history.adapter;

/**
 * One day of the member's own attendance log (view_logs.php): date, first punch, status, last
 * punch and a note.
 */
public class AttendanceLog {
    private String logDate, logTime, status, lastLogTime, note;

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
}
