package com.fenbevex.golibrary.seat.view.adapter;

import java.io.Serializable;

/**
 * One seat of the library for a shift (seat.php row): status "0" free, "1" taken by the member
 * named, "00" a searched seat.
 */
public class SeatItem implements Serializable {
    private String id;
    private String seatNo;
    private String status;
    private String memberId;
    private String memberName;
    private String planType;
    private String memId;
    private String planName;

    public SeatItem() {
    }

    /** A searched seat, shown with status "00"; the plan is a name on the seat map and a type in the allotment grid. */
    public SeatItem(String id, String seatNo, String status, String memberId, String memberName, String plan) {
        this.id = id;
        this.seatNo = seatNo;
        this.status = status;
        this.memberId = memberId;
        this.memberName = memberName;
        this.planType = plan;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(String seatNo) {
        this.seatNo = seatNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
