/*
 * Binds a list of DashboardItem tiles into RecyclerView rows and turns a tap into the screen for
 * that tile. Each bind sets the icon, the title and the prebuilt count text, and hooks the click
 * to openTile. openTile maps the tile id to an Intent, lets MainActivity's subscription gate veto
 * it, then starts it. The static formatCount shortens numbers for tile text and keeps no state.
 */
package com.fenbevex.golibrary.home.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.attendance.activity.AttandanceToday;
import com.fenbevex.golibrary.collection.activity.CollectionReport;
import com.fenbevex.golibrary.dashborad.activity.MainActivity;
import com.fenbevex.golibrary.dueAmt.activity.ManageDueAmt;
import com.fenbevex.golibrary.enquiry.activity.ManageEnquiry;
import com.fenbevex.golibrary.expense.activity.ExpenseManager;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.MemberManagment;

import java.util.List;
import java.util.Locale;

/**
 * The dashboard tiles: icon, count and title; a tap opens the list the tile counts, behind the
 * dashboard's subscription gate.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {
    /**
     * Typed as MainActivity rather than Context because openTile calls its passesSubscriptionGate
     * before starting any screen.
     */
    private final MainActivity context;
    private final List<DashboardItem> items;

    public DashboardAdapter(MainActivity context, List<DashboardItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Shortens a large count: 1500 gives "1.5K", 2500000 gives "2.5M".
     */
    public static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        // exp is the floored base-1000 logarithm of count: 1500 gives about 1.06, so exp is 1 and
        // the letter is 'K'; 2500000 gives about 2.12, so exp is 2 and the letter is 'M'.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // exp - 1 indexes the suffix letters because counts under 1000 already returned above, so
        // exp is at least 1 here.
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dashboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DashboardItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.value.setText(item.getValue());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the item captured at bind time, so a recycled row opens the
                // tile it currently shows.
                openTile(item.getId());
            }
        });
    }

    private void openTile(String id) {
        Intent intent;
        // Tile ids are strings. Ids 1 to 6 and 10 to 12 open the member list with a type filter,
        // and 13 passes type today to the enquiry screen; the others open their own screens.
        switch (id) {
            case "1": intent = memberList("live"); break;
            case "2": intent = memberList("total"); break;
            case "3": intent = memberList("expired"); break;
            case "4": intent = memberList("expired13"); break;
            case "5": intent = memberList("expired47"); break;
            case "6": intent = memberList("expired815"); break;
            case "7": intent = new Intent(context, CollectionReport.class); break;
            case "8": intent = new Intent(context, ExpenseManager.class); break;
            case "9": intent = new Intent(context, ManageDueAmt.class); break;
            case "10": intent = memberList("dAmtReminder"); break;
            case "11": intent = memberList("birthday"); break;
            case "12": intent = memberList("anni"); break;
            case "13":
                intent = new Intent(context, ManageEnquiry.class);
                intent.putExtra("type", "today");
                break;
            case "14": intent = new Intent(context, AttandanceToday.class); break;
            // An unknown id shows a permission message and returns before the gate check, so
            // nothing is started.
            default:
                AddMember.showMessage(context, "You do not have permission to view this", "i");
                return;
        }
        // The gate is checked only after a known id has produced an Intent; when it returns false
        // the tap does nothing more here.
        if (!context.passesSubscriptionGate()) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private Intent memberList(String type) {
        Intent intent = new Intent(context, MemberManagment.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_dash_icon);
            title = itemView.findViewById(R.id.tv_dash_title);
            value = itemView.findViewById(R.id.tv_dash_value);
        }
    }
}
