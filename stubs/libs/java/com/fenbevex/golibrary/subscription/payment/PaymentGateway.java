package com.fenbevex.golibrary.subscription.payment;

/**
 * Stand-in for the payment gateway (billing), which can't be had here. It takes no money and
 * answers every charge "unpaid". Only a test's own call to approveNextCharge() makes the next
 * charge answer "paid"; nothing else (no start option, setting or date) does.
 */
public final class PaymentGateway {
    private static String approvedOrder;

    private PaymentGateway() {
    }

    /** For tests: the next charge is paid, with this order id. */
    public static void approveNextCharge(String orderId) {
        approvedOrder = orderId;
    }

    /** Returns the order id of a paid charge, or null when unpaid. */
    public static synchronized String charge(String amount) {
        String order = approvedOrder;
        approvedOrder = null;
        return order;
    }
}
