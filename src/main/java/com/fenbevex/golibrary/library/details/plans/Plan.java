package com.fenbevex.golibrary.library.details.plans;

import java.io.Serializable;

/** One plan of a library as view_plan.php lists it, shown on LibDetails' enquiry form. */
public class Plan implements Serializable {
    private String id = "", planName = "", type = "", duo = "", price = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDuo() { return duo; }
    public void setDuo(String duo) { this.duo = duo; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
}
