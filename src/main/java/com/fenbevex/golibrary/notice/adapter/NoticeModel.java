/*
 * Holds one notice's id, date range, text and audience as strings. Every field starts as an empty
 * string rather than null, so the adapter's date concatenation prints nothing rather than "null"
 * for unset fields. Serializable lets the whole object be passed in an intent extra.
 */
package com.fenbevex.golibrary.notice.adapter;

import java.io.Serializable;

/** One notice as notice.php (type=view) lists it; passed to AddNotice as "notice_value". */
public class NoticeModel implements Serializable {
    private String id = "", endDate = "", startDate = "", notice = "", viewTo = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }
    public String getViewTo() { return viewTo; }
    public void setViewTo(String viewTo) { this.viewTo = viewTo; }
}
