/*
 * Carries one library's contact fields, its ids and its list of Plan objects as a Serializable
 * value, so it can travel inside an Intent extra. Every string field starts empty, so those
 * getters return empty text until set. plans starts as null and stays null until setPlans is
 * called.
 */
package com.fenbevex.golibrary.library.details.model;

import com.fenbevex.golibrary.common.plan.Plan;

import java.io.Serializable;
import java.util.List;

/** One library with its plans, passed from AllOrganisation to LibDetails as "libDetails". */
public class LibraryModel implements Serializable {
    private String name = "", address = "", city = "", state = "", pinCode = "", phone = "", memberId = "", libraryId = "";
    /**
     * For the model to serialize, the list implementation and every Plan in it must also be
     * Serializable; otherwise serialization throws when the extra is written.
     */
    private List<Plan> plans;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getPinCode() { return pinCode; }
    public void setPinCode(String pinCode) { this.pinCode = pinCode; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getLibraryId() { return libraryId; }
    public void setLibraryId(String libraryId) { this.libraryId = libraryId; }
    public List<Plan> getPlans() { return plans; }
    public void setPlans(List<Plan> plans) { this.plans = plans; }
}
