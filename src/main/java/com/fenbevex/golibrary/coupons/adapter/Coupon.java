package com.fenbevex.golibrary.coupons.adapter;

/** One coupon as ApiConstants.COUPON_URL lists it. */
public class Coupon {
    private String id = "", name = "", code = "", description = "", type = "", value = "", maxUser = "",
            startDate = "", expiryDate = "", forceClose = "", upto = "", applied = "", appPlans = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setMaxUser(String maxUser) { this.maxUser = maxUser; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public void setForceClose(String forceClose) { this.forceClose = forceClose; }
    public String getUpto() { return upto; }
    public void setUpto(String upto) { this.upto = upto; }
    public void setApplied(String applied) { this.applied = applied; }
    public void setAppPlans(String appPlans) { this.appPlans = appPlans; }
}
