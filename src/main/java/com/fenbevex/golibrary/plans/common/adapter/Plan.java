package com.fenbevex.golibrary.plans.common.adapter;

/**
 * One plan of the library (a row of view_plan).
 */
public class Plan {
    private String id, planName, type, duo, description, price;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDuo() { return duo; }
    public void setDuo(String duo) { this.duo = duo; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
