/*
 * Plain holder for one slider: six strings with a getter and setter each.
 */
package com.fenbevex.golibrary.homeslider.adapter;

/** One dashboard slider as view_slider.php lists it; status is "Showing" or "Hidden". */
public class SliderData {
    /**
     * Every field starts as an empty string, so SliderAdapter can call isEmpty and equals on the
     * getters without a null check, unless a setter is given null.
     */
    private String id = "", name = "", heading = "", heading1 = "", status = "", imageUrl = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeading() { return heading; }
    public void setHeading(String heading) { this.heading = heading; }
    public String getHeading1() { return heading1; }
    public void setHeading1(String heading1) { this.heading1 = heading1; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
}
