package com.fenbevex.golibrary.subscription.payment;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the payment gateway (billing), which can't be had here. It takes no money and
 * answers every charge "unpaid". Only a test's own call to approveNextCharge() makes the next
 * charge answer "paid"; nothing else (no start option, setting or date) does. The backend
 * replacement asks it whether an order was charged and paid before it records a purchase.
 */
public final class PaymentGateway {
    private static String approvedOrder;
    private static final Set<String> paidOrders = new HashSet<>();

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
        if (order != null) paidOrders.add(order);
        return order;
    }

    /** Whether a charge with this order id was made and paid. */
    public static synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }
}
