package com.fenbevex.golibrary.seat.view.adapter;

import java.io.Serializable;

/**
 * One seat of the library for a shift (seat.php row): status "0" free, otherwise taken by the
 * member named.
 */
public class SeatItem implements Serializable {
    private String id;
    private String seatNo;
    private String status;
    private String memberId;
    private String memberName;
    private String planType;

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
}
