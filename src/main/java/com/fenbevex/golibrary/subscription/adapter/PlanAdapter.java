/*
 * Fills one card per PlanItem with its display name, day text, discounted and original prices
 * behind a currency sign, percent off and feature text. The currency sign is fixed once in the
 * constructor from the country, so a different country needs a new adapter. Buy passes the plan's
 * fields straight to the listener in the order onPlanSelected declares.
 */
package com.fenbevex.golibrary.subscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.subscription.extra.PlanSelectListener;

import java.util.List;

/**
 * Subscription's plan cards: name, period, prices (rupees for India, dollars elsewhere) and
 * features. "Buy" hands the plan to PlanSelectListener: id and type are the plan's name
 * (month, quarterly, ...), the price is the discounted one, the days its "days".
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {
    private final List<PlanItem> plans;
    private final PlanSelectListener listener;
    private final String currency;

    public PlanAdapter(Context context, List<PlanItem> plans, PlanSelectListener listener, String country) {
        this.plans = plans;
        this.listener = listener;
        // The country must be non-null, and any letter case of "India", e.g. "INDIA", gives the
        // rupee sign.
        this.currency = country.equalsIgnoreCase("India") ? "\u20B9" : "$";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_sub_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PlanItem plan = plans.get(position);
        holder.name.setText(plan.getNiceName());
        holder.days.setText(plan.getDayStatement());
        holder.price.setText(currency + plan.getDiscountPrice());
        holder.originalPrice.setText(currency + plan.getOriginalPrice());
        // offPrice is a bare number, e.g. "20" shows as "20% off".
        holder.offPrice.setText(plan.getOffPrice() + "% off");
        holder.content.setText(plan.getContent());
        // Argument order matters: name, name, discounted price, niceName, days, dayStatement and
        // content map to planid, plantype, planprice, planname, plandays, planshowdays and
        // plandetails.
        holder.buy.setOnClickListener(v -> listener.onPlanSelected(plan.getName(), plan.getName(),
                plan.getDiscountPrice(), plan.getNiceName(), plan.getDays(), plan.getDayStatement(), plan.getContent()));
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Finds the seven card views once per inflated card, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, days, price, originalPrice, offPrice, content;
        final Button buy;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_plan_name);
            days = v.findViewById(R.id.tv_plan_days);
            price = v.findViewById(R.id.tv_plan_price);
            originalPrice = v.findViewById(R.id.tv_plan_oprice);
            offPrice = v.findViewById(R.id.tv_plan_off);
            content = v.findViewById(R.id.tv_plan_content);
            buy = v.findViewById(R.id.btn_plan_buy);
        }
    }
}
