/*
 * Holds one batch as strings, exactly as received, and is Serializable so it can travel in an
 * Intent extra to the edit screen.
 */
package com.fenbevex.golibrary.batches.adapter;

import java.io.Serializable;

/**
 * A batch (study slot) of the library (batch_list.php). Sent to AddBatch as "batchdata".
 */
public class BatchItem implements Serializable {
    /**
     * Every value stays a string, including limit, times and available places; nothing here parses
     * or checks them, and any field that is never set stays null.
     */
    private String id, batch, limit, fromTime, toTime, available;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBatch() { return batch; }
    public void setBatch(String batch) { this.batch = batch; }
    public String getLimit() { return limit; }
    public void setLimit(String limit) { this.limit = limit; }
    public String getFromTime() { return fromTime; }
    public void setFromTime(String fromTime) { this.fromTime = fromTime; }
    public String getToTime() { return toTime; }
    public void setToTime(String toTime) { this.toTime = toTime; }
    public String getAvailable() { return available; }
    public void setAvailable(String available) { this.available = available; }
}
