package com.fenbevex.golibrary.subscription.extra;

/** Subscription's plan cards report the picked plan through this; plandays is a whole number. */
public interface PlanSelectListener {
    void onPlanSelected(String planid, String plantype, String planprice, String planname, String plandays,
                        String planshowdays, String plandetails);
}
