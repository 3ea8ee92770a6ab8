package com.fenbevex.golibrary.batch.adapter;

import java.io.Serializable;

/**
 * One batch of the library (batch_list.php row): name, times and free places.
 */
public class BatchItem implements Serializable {
    private String id;
    private String batch;
    private String fromTime;
    private String toTime;
    private String available;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }
}
