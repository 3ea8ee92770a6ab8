/*
 * Plain holder for one activity-log entry's five strings. It is filled through its setters and
 * read by UserLogAdapter, which shows every field except id.
 */
package com.fenbevex.golibrary.logs.list;

/**
 * One entry of a user's activity log (user_logs.php).
 */
public class UserLogEntry {
    /**
     * No value is parsed or checked, and each field stays null until it is set.
     */
    private String id, pageName, actionType, logTime, details;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPageName() { return pageName; }
    public void setPageName(String pageName) { this.pageName = pageName; }
    public String getActionType() { return actionType; }
    public void setActionType(String actionType) { this.actionType = actionType; }
    public String getLogTime() { return logTime; }
    public void setLogTime(String logTime) { this.logTime = logTime; }
    public String getDetails() { return details; }
    public void setDetails(String details) { this.details = details; }
}
