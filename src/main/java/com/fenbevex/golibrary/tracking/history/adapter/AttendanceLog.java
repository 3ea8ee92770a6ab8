package com.fenbevex.golibrary.tracking.history.adapter;

/**
 * One row of a person's attendance log (view_logs.php): date, first and last punch, status.
 */
public class AttendanceLog {
    private String logDate, logTime, lastLogTime, status, phone;

    public String getLogDate() { return logDate; }
    public void setLogDate(String logDate) { this.logDate = logDate; }
    public String getLogTime() { return logTime; }
    public void setLogTime(String logTime) { this.logTime = logTime; }
    public String getLastLogTime() { return lastLogTime; }
    public void setLastLogTime(String lastLogTime) { this.lastLogTime = lastLogTime; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
}
