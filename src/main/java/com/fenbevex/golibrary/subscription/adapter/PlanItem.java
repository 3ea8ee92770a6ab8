/*
 * Plain holder of one plan's display and purchase fields, all strings. Every field starts as an
 * empty string rather than null, so PlanAdapter can set text and join prices to the currency sign
 * without null checks. An unset price then shows as the sign alone.
 */
package com.fenbevex.golibrary.subscription.adapter;

/** One app subscription plan as purchase_plan.php lists it (prices already picked by country). */
public class PlanItem {
    /**
     * Prices and days stay text as received; nothing here parses them.
     */
    private String discountPrice = "", originalPrice = "", offPrice = "", name = "", niceName = "", days = "",
            dayStatement = "", content = "";

    public String getDiscountPrice() { return discountPrice; }
    public void setDiscountPrice(String discountPrice) { this.discountPrice = discountPrice; }
    public String getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(String originalPrice) { this.originalPrice = originalPrice; }
    public String getOffPrice() { return offPrice; }
    public void setOffPrice(String offPrice) { this.offPrice = offPrice; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNiceName() { return niceName; }
    public void setNiceName(String niceName) { this.niceName = niceName; }
    public String getDays() { return days; }
    public void setDays(String days) { this.days = days; }
    public String getDayStatement() { return dayStatement; }
    public void setDayStatement(String dayStatement) { this.dayStatement = dayStatement; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
