package com.fenbevex.golibrary.coupons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * CouponsActivity's list: code, name, description and expiry of each coupon; "Apply" hands the
 * coupon to CouponSelectListener, which checks it against the amount.
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    public interface CouponSelectListener {
        void onCouponSelected(String id, String code, String type, String value, String upto);
    }

    private final List<Coupon> coupons;
    private final CouponSelectListener listener;
    private final String planName;

    public CouponAdapter(Context context, List<Coupon> coupons, CouponSelectListener listener, String planName) {
        this.coupons = coupons;
        this.listener = listener;
        this.planName = planName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Coupon coupon = coupons.get(position);
        holder.code.setText(coupon.getCode());
        holder.name.setText(coupon.getName());
        holder.description.setText(coupon.getDescription());
        holder.expiry.setText(coupon.getExpiryDate());
        holder.apply.setOnClickListener(v -> listener.onCouponSelected(coupon.getId(), coupon.getCode(),
                coupon.getType(), coupon.getValue(), coupon.getUpto()));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView code, name, description, expiry, apply;

        ViewHolder(View v) {
            super(v);
            code = v.findViewById(R.id.tv_cpn_code);
            name = v.findViewById(R.id.tv_cpn_name);
            description = v.findViewById(R.id.tv_cpn_desc);
            expiry = v.findViewById(R.id.tv_cpn_expiry);
            apply = v.findViewById(R.id.tv_cpn_apply);
        }
    }
}
