package com.fenbevex.golibrary.seating.list.adapter;

/**
 * One seat of the allotment grid (seat.php type=view): status "0" free, "1" booked, "00" searched.
 */
public class SeatItem {
    private String id, seatNo, status, memId, memberId, memberName, planType;

    public SeatItem() {
    }

    public SeatItem(String id, String seatNo, String status, String memId, String memberName, String planType) {
        this.id = id;
        this.seatNo = seatNo;
        this.status = status;
        this.memId = memId;
        this.memberId = memId;
        this.memberName = memberName;
        this.planType = planType;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSeatNo() { return seatNo; }
    public void setSeatNo(String seatNo) { this.seatNo = seatNo; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getMemId() { return memId; }
    public void setMemId(String memId) { this.memId = memId; }
    public String getMemberId() { return memberId; }
    public void setMemberId(String memberId) { this.memberId = memberId; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getPlanType() { return planType; }
    public void setPlanType(String planType) { this.planType = planType; }
}
