package com.fenbevex.golibrary.seating.grid.adapter;

/**
 * One seat of the seat map (seat.php): status "0" free, "1" booked, "00" a searched seat.
 */
public class SeatItem {
    private String id, seatNo, status, memberId, memberName, planType, planName;

    public SeatItem() {
    }

    public SeatItem(String id, String seatNo, String status, String memberId, String memberName, String planName) {
        this.id = id;
        this.seatNo = seatNo;
        this.status = status;
        this.memberId = memberId;
        this.memberName = memberName;
        this.planName = planName;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSeatNo() { return seatNo; }
    public void setSeatNo(String seatNo) { this.seatNo = seatNo; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getPlanType() { return planType; }
    public void setPlanType(String planType) { this.planType = planType; }
    public String getPlanName() { return planName; }
    public void setPlanName(String planName) { this.planName = planName; }
}
