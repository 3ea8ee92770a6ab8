/*
 * Fills the MemberManagment screen from one JSON array reply, reading and writing that activity's
 * fields directly. Each element becomes a MemberData through one of three branches chosen by type.
 * "dAmtReminder" marks zero dues, "range" keeps only dues between memberManagment.minimum and
 * maximum, and every other type copies the row while widening minmnt and maxmnt. After the loop it
 * builds a MemberAdapter over the whole members list, or shows tv_notfound when that list is
 * empty. For paging types it attaches a LoadMoreListener, whose LoadMoreTask later calls
 * loadMoreMembers with the next page.
 */
package com.fenbevex.golibrary.member.activity;

import android.view.View;

import com.android.volley.Response;

import com.fenbevex.golibrary.lists.member.MemberAdapter;
import com.fenbevex.golibrary.lists.member.MemberData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one page of members for type into MemberData rows appended to memberManagment.members.
 * It then shows the adapter or the empty view, and passes value on to later page loads.
 */
class MemberListListener implements Response.Listener<JSONArray> {
    /**
     * Activity whose views, members list, adapter, due bounds and page counter this listener reads
     * and changes.
     */
    final MemberManagment memberManagment;
    /**
     * Compared without regard to case; it picks the parsing branch and decides whether paging is
     * attached.
     */
    final String type;
    final String value;

    MemberListListener(MemberManagment membermanagment, String listType, String planId) {
        memberManagment = membermanagment;
        type = listType;
        value = planId;
    }

    @Override
    public void onResponse(JSONArray response) {
        // The loader is hidden and the list container shown before parsing; a result with no kept
        // rows hides the container again below.
        memberManagment.gif_loader.setVisibility(View.GONE);
        memberManagment.llrv.setVisibility(View.VISIBLE);

        // Each element has its own try: a missing required key or a non-numeric value throws and
        // skips the remaining setters. Because members.add is the last step of each branch, that
        // row is not added, while later rows still are.
        for (int i = 0; i < response.length(); i++) {
            MemberData item = new MemberData();
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                // Optional keys fall back to empty strings, so their absence neither throws nor
                // drops the row.
                if (jsonObject.has("last_invoice_amt")) {
                    item.setLastInvoiceAmt(jsonObject.getString("last_invoice_amt"));
                } else {
                    item.setLastInvoiceAmt("");
                }
                if (jsonObject.has("from_time") && jsonObject.has("to_time")) {
                    item.setFromTime(jsonObject.getString("from_time"));
                    item.setToTime(jsonObject.getString("to_time"));
                } else {
                    item.setFromTime("");
                    item.setToTime("");
                }
                // Matching ignores case, so "DAMTREMINDER" takes this branch too.
                if (type.equalsIgnoreCase("dAmtReminder")) {
                    // Only the exact text "0" is marked: "0" becomes "0(No Due)", while "0.00" is
                    // stored as it is.
                    if (jsonObject.getString("due_amount").equals("0")) {
                        // The suffix is appended to the raw text, so the stored due is no longer a
                        // plain number.
                        item.setDueAmount(jsonObject.getString("due_amount") + "(No Due)");
                    } else {
                        item.setDueAmount(jsonObject.getString("due_amount"));
                    }
                    // These keys are required: getString throws JSONException when any of them is
                    // missing, and the row is dropped.
                    item.setId(jsonObject.getString("id"));
                    item.setMemId(jsonObject.getString("mem_id"));
                    item.setMemberName(jsonObject.getString("member_name"));
                    item.setMemberAddress(jsonObject.getString("member_address"));
                    item.setCellPhone(jsonObject.getString("cell_phone"));
                    item.setVip(jsonObject.getString("vip"));
                    item.setGender(jsonObject.getString("gender"));
                    item.setStartDate(jsonObject.getString("start_date"));
                    item.setExpiryDate(jsonObject.getString("expiry_date"));
                    item.setImage(jsonObject.getString("image"));
                    if (jsonObject.has("f_name")) {
                        item.setFName(jsonObject.getString("f_name"));
                    } else {
                        item.setFName("");
                    }
                    if (jsonObject.has("remark")) {
                        item.setRemark(jsonObject.getString("remark"));
                    } else {
                        item.setRemark("");
                    }
                    item.setFreezeDate(jsonObject.getString("freeze_date"));
                    item.setPlanId(jsonObject.getString("plan_id"));
                    item.setPlanName(jsonObject.getString("plan_name"));
                    item.setPaidAmount(jsonObject.getString("paid_amount"));
                    item.setTrash(jsonObject.getString("trash"));
                    item.setDate(jsonObject.getString("date"));
                    item.setId1(jsonObject.getString("id1"));
                    item.setId2(jsonObject.getString("id2"));
                    item.setId3(jsonObject.getString("id3"));
                    item.setHomePhone(jsonObject.getString("home_phone"));
                    item.setDob(jsonObject.getString("dob"));
                    item.setGmail(jsonObject.getString("gmail"));
                    item.setAmount(jsonObject.getString("amount"));
                    item.setMarriageAnniversary(jsonObject.getString("marriage_anniversary"));
                    item.setDesignation(jsonObject.getString("designation"));
                    item.setEmergencyName(jsonObject.getString("emergency_name"));
                    item.setEmergencyPhone(jsonObject.getString("emergency_phone"));
                    item.setReferred(jsonObject.getString("referred"));
                    item.setInstitute(jsonObject.getString("institute"));
                    item.setCourse(jsonObject.getString("course"));
                    item.setUid(jsonObject.getString("uid"));
                    item.setReceiptNo(jsonObject.getString("receipt_no"));
                    item.setReceiptPt(jsonObject.getString("receipt_pt"));
                    item.setPlanType(jsonObject.getString("plan_type"));
                    item.setSeatId(jsonObject.getString("seat_id"));
                    item.setSeatNo(jsonObject.getString("seat_no"));
                    // batch is optional; when it is absent the item's batch is simply not set.
                    if (jsonObject.has("batch")){
                        item.setBatch(jsonObject.getString("batch"));
                    }
                    // In this branch the row is kept whatever its due amount.
                    memberManagment.members.add(item);
                } else if (type.equalsIgnoreCase("range")) {
                    // Keeps a member only when minRangeValue <= due_amount <= maxRangeValue, both
                    // ends inclusive. With bounds "100" and "500", dues 100 and 500 are kept and
                    // 501 is dropped. A non-numeric due or bound throws NumberFormatException,
                    // which skips the row.
                    if (Double.parseDouble(jsonObject.getString("due_amount")) >= Double.parseDouble(memberManagment.minimum)
                            && Double.parseDouble(jsonObject.getString("due_amount")) <= Double.parseDouble(memberManagment.maximum)) {
                        item.setId(jsonObject.getString("id"));
                        item.setMemId(jsonObject.getString("mem_id"));
                        item.setMemberName(jsonObject.getString("member_name"));
                        item.setMemberAddress(jsonObject.getString("member_address"));
                        item.setCellPhone(jsonObject.getString("cell_phone"));
                        item.setVip(jsonObject.getString("vip"));
                        item.setGender(jsonObject.getString("gender"));
                        item.setStartDate(jsonObject.getString("start_date"));
                        item.setExpiryDate(jsonObject.getString("expiry_date"));
                        item.setImage(jsonObject.getString("image"));
                        if (jsonObject.has("f_name")) {
                            item.setFName(jsonObject.getString("f_name"));
                        } else {
                            item.setFName("");
                        }
                        if (jsonObject.has("remark")) {
                            item.setRemark(jsonObject.getString("remark"));
                        } else {
                            item.setRemark("");
                        }
                        item.setFreezeDate(jsonObject.getString("freeze_date"));
                        item.setPlanId(jsonObject.getString("plan_id"));
                        item.setPlanName(jsonObject.getString("plan_name"));
                        item.setPaidAmount(jsonObject.getString("paid_amount"));
                        // due_amount is stored unchanged here, with no "(No Due)" marking.
                        item.setDueAmount(jsonObject.getString("due_amount"));
                        item.setTrash(jsonObject.getString("trash"));
                        item.setDate(jsonObject.getString("date"));
                        item.setId1(jsonObject.getString("id1"));
                        item.setId2(jsonObject.getString("id2"));
                        item.setId3(jsonObject.getString("id3"));
                        item.setHomePhone(jsonObject.getString("home_phone"));
                        item.setDob(jsonObject.getString("dob"));
                        item.setGmail(jsonObject.getString("gmail"));
                        item.setAmount(jsonObject.getString("amount"));
                        item.setMarriageAnniversary(jsonObject.getString("marriage_anniversary"));
                        item.setDesignation(jsonObject.getString("designation"));
                        item.setEmergencyName(jsonObject.getString("emergency_name"));
                        item.setEmergencyPhone(jsonObject.getString("emergency_phone"));
                        item.setReferred(jsonObject.getString("referred"));
                        item.setInstitute(jsonObject.getString("institute"));
                        item.setCourse(jsonObject.getString("course"));
                        item.setUid(jsonObject.getString("uid"));
                        item.setReceiptNo(jsonObject.getString("receipt_no"));
                        item.setReceiptPt(jsonObject.getString("receipt_pt"));
                        item.setPlanType(jsonObject.getString("plan_type"));
                        item.setSeatId(jsonObject.getString("seat_id"));
                        item.setSeatNo(jsonObject.getString("seat_no"));
                        if (jsonObject.has("batch")){
                            item.setBatch(jsonObject.getString("batch"));
                        }
                        memberManagment.members.add(item);
                    }
                } else {

                    // Default branch for every type other than the two above, including the types
                    // that get no load-more listener below.
                    item.setId(jsonObject.getString("id"));
                    item.setMemId(jsonObject.getString("mem_id"));
                    item.setMemberName(jsonObject.getString("member_name"));
                    item.setMemberAddress(jsonObject.getString("member_address"));
                    item.setCellPhone(jsonObject.getString("cell_phone"));
                    item.setVip(jsonObject.getString("vip"));
                    item.setGender(jsonObject.getString("gender"));
                    item.setStartDate(jsonObject.getString("start_date"));
                    item.setExpiryDate(jsonObject.getString("expiry_date"));
                    item.setImage(jsonObject.getString("image"));
                    if (jsonObject.has("f_name")) {
                        item.setFName(jsonObject.getString("f_name"));
                    } else {
                        item.setFName("");
                    }
                    if (jsonObject.has("remark")) {
                        item.setRemark(jsonObject.getString("remark"));
                    } else {
                        item.setRemark("");
                    }
                    item.setFreezeDate(jsonObject.getString("freeze_date"));
                    item.setPlanId(jsonObject.getString("plan_id"));
                    item.setPlanName(jsonObject.getString("plan_name"));
                    item.setPaidAmount(jsonObject.getString("paid_amount"));
                    item.setDueAmount(jsonObject.getString("due_amount"));
                    item.setTrash(jsonObject.getString("trash"));
                    item.setDate(jsonObject.getString("date"));
                    // Track the smallest and largest non-zero due amount
                    if (!jsonObject.getString("due_amount").equals("0")) {
                        double dueAmount;
                        // A non-numeric due is caught here and becomes NaN instead of reaching the
                        // outer catch, so the row is still added; any comparison with NaN is
                        // false, so NaN changes neither bound.
                        try {
                            dueAmount = Double.parseDouble(jsonObject.getString("due_amount"));
                        } catch (NumberFormatException e) {
                            dueAmount = Double.NaN;
                        }
                        // Example: with minmnt 200 and maxmnt 300, a due of "150" lowers minmnt to
                        // 150 and "450" raises maxmnt to 450. The text check above is exact, so
                        // "0.00" is parsed as 0 and can lower minmnt to 0.
                        if (dueAmount < memberManagment.minmnt) {
                            memberManagment.minmnt = dueAmount;
                        }
                        if (dueAmount > memberManagment.maxmnt) {
                            memberManagment.maxmnt = dueAmount;
                        }
                    }
                    item.setId1(jsonObject.getString("id1"));
                    item.setId2(jsonObject.getString("id2"));
                    item.setId3(jsonObject.getString("id3"));
                    item.setHomePhone(jsonObject.getString("home_phone"));
                    item.setDob(jsonObject.getString("dob"));
                    item.setGmail(jsonObject.getString("gmail"));
                    item.setAmount(jsonObject.getString("amount"));
                    item.setMarriageAnniversary(jsonObject.getString("marriage_anniversary"));
                    item.setDesignation(jsonObject.getString("designation"));
                    item.setEmergencyName(jsonObject.getString("emergency_name"));
                    item.setEmergencyPhone(jsonObject.getString("emergency_phone"));
                    item.setReferred(jsonObject.getString("referred"));
                    item.setInstitute(jsonObject.getString("institute"));
                    item.setCourse(jsonObject.getString("course"));
                    item.setUid(jsonObject.getString("uid"));
                    item.setReceiptNo(jsonObject.getString("receipt_no"));
                    item.setReceiptPt(jsonObject.getString("receipt_pt"));
                    item.setPlanType(jsonObject.getString("plan_type"));
                    item.setSeatId(jsonObject.getString("seat_id"));
                    item.setSeatNo(jsonObject.getString("seat_no"));
                    if (jsonObject.has("batch")){
                        item.setBatch(jsonObject.getString("batch"));
                    }

                    // Kept even when the due was non-numeric, unlike in the range branch.
                    memberManagment.members.add(item);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // members holds every row added so far, not only this page's, so each non-empty reply
        // builds a new adapter over the full list; memberManagment fills two argument positions of
        // the constructor.
        if (memberManagment.members.size() != 0) {
            memberManagment.memberAdapter = new MemberAdapter(memberManagment.getBaseContext(), memberManagment.members,
                    memberManagment, memberManagment,
                    memberManagment.recvAllmember, memberManagment.type);
            memberManagment.recvAllmember.setAdapter(memberManagment.memberAdapter);
        } else {
            // Reached only when no row has been kept at all, including when the range filter drops
            // every row.
            memberManagment.llrv.setVisibility(View.GONE);
            memberManagment.tv_notfound.setVisibility(View.VISIBLE);
        }
        // The five excluded types, compared without regard to case, get no load-more listener
        // here, so this listener schedules no further pages for them.
        if (!type.equalsIgnoreCase("dueamount")
                && !type.equalsIgnoreCase("range")
                && !type.equalsIgnoreCase("anni")
                && !type.equalsIgnoreCase("vip")
                && !type.equalsIgnoreCase("block")
        ) {
            // A fresh LoadMoreListener for each reply; it reads members and loadedKey from
            // memberManagment at the moment the adapter asks for more.
            memberManagment.memberAdapter.setOnLoadMoreListener(new LoadMoreListener(this));
        }
    }
}
