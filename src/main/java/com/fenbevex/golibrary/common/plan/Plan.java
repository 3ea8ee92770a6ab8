package com.fenbevex.golibrary.common.plan;

import java.io.Serializable;

/**
 * A membership plan (view_plan.php; "duo" is the server's name for the duration). Sent to AddPlan as
 * the "planData" extra for editing.
 */
public class Plan implements Serializable {
    private String id = "", planName = "", type = "", duration = "", description = "", price = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    public void setDuo(String duo) { this.duration = duo; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
