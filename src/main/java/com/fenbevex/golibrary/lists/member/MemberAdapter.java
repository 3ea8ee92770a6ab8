/*
 * Holds the member list that the screen fills page by page, with a null element acting as a
 * placeholder row that shows a ProgressBar. getItemViewType maps null to LOADING,
 * onCreateViewHolder builds either that spinner or an inflated member row, and onBindViewHolder
 * fills the row and wires its buttons. Binding the last position also drives paging: it sets the
 * loading flag and posts onLoadMore. The flag stays set until the screen calls setLoaded, so only
 * one page is requested at a time. Screen launches go through start, while block and delete are
 * passed back through MemberActionListener.
 */
package com.fenbevex.golibrary.lists.member;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.ApiConstants;
import com.fenbevex.golibrary.lists.refresh.RefreshListener;
import com.fenbevex.golibrary.member.activity.AddMember;
import com.fenbevex.golibrary.member.activity.AddNewBill;
import com.fenbevex.golibrary.member.activity.AddPayment;
import com.fenbevex.golibrary.member.activity.RenewPlan;
import com.fenbevex.golibrary.member.activity.UpgradePlan;
import com.fenbevex.golibrary.member.activity.ViewMemberProfile;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The member list of the member screen. A row shows the member; tapping it opens the profile,
 * and its action buttons open edit, renew, upgrade, part payment, invoice edit and new bill, or
 * ask the screen (MemberActionListener) to block, unblock or delete the member. A null entry is
 * the loading row of the next page; reaching the last row asks the load-more listener for it.
 */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MemberActionListener {
        void onMemberAction(String memberId, String qryType);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * View type ids: ROW for a member and LOADING for the null placeholder element.
     */
    private static final int ROW = 0;
    private static final int LOADING = 1;

    private final List<MemberData> members;
    private final Context context;
    private final MemberActionListener listener;
    private RefreshListener refreshListener;
    private String mode = "";
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment a load is posted until setLoaded is called. While it is true, reaching
     * the last row requests nothing.
     */
    private boolean loading;
    /**
     * Used only to post the load-more call. It is set by the six-argument constructor and replaced
     * when the adapter is attached.
     */
    private RecyclerView recyclerView;

    /**
     * Short form: there is no refresh listener or recycler view and mode stays empty. Paging
     * starts working here only once the adapter is attached, because attaching sets recyclerView.
     */
    public MemberAdapter(List<MemberData> members, Context context, MemberActionListener listener) {
        this.members = members;
        this.context = context;
        this.listener = listener;
    }

    public MemberAdapter(Context context, List<MemberData> members, MemberActionListener listener,
                         RefreshListener refreshListener, RecyclerView recyclerView, String mode) {
        this(members, context, listener);
        this.refreshListener = refreshListener;
        this.recyclerView = recyclerView;
        this.mode = mode;
    }

    /**
     * Without this listener, reaching the end of the list never asks for more rows.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The screen must call this after each load finishes, whether or not it added rows. Until
     * then, no further onLoadMore is posted.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attaching replaces any recycler view given to the constructor with the one that actually
        // displays this adapter.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the trailing loading row; any non-null MemberData is a normal member
        // row.
        return members.get(position) == null ? LOADING : ROW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LOADING) {
            // The loading row is a bare ProgressBar as wide as the list. It is wrapped in an
            // anonymous subclass because RecyclerView.ViewHolder is abstract.
            ProgressBar bar = new ProgressBar(parent.getContext());
            bar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(bar) {
            };
        }
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_member_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // This check runs before the type test, so binding either the last member or the loading
        // row can trigger it. Example: with 20 entries, binding position 19 sets loading and posts
        // onLoadMore once, and later binds of 19 do nothing until setLoaded.
        if (position == members.size() - 1 && loadMoreListener != null && !loading && recyclerView != null) {
            loading = true;
            // Posting delays the call until after this bind pass, because changing and notifying
            // the list while RecyclerView is laying out throws IllegalStateException.
            recyclerView.post(() -> loadMoreListener.onLoadMore());
        }
        // The loading placeholder has nothing to bind.
        if (!(viewHolder instanceof Holder)) {
            return;
        }
        Holder holder = (Holder) viewHolder;
        final MemberData member = members.get(position);
        holder.name.setText(member.getMemberName());
        holder.memId.setText(member.getMemId());
        holder.phone.setText(member.getCellPhone());
        holder.plan.setText(member.getPlanName());
        holder.dates.setText(member.getStartDate() + " - " + member.getExpiryDate());
        holder.due.setText(member.getDueAmount());
        // The VIP badge shows when the vip text is VIP in any letter case; any other value,
        // including null, hides it.
        holder.vip.setVisibility("VIP".equalsIgnoreCase(member.getVip()) ? View.VISIBLE : View.GONE);
        // A photo loads from the server's upload folder, with the default image as placeholder.
        // With no image, any pending Picasso load for this recycled view is cancelled first so an
        // earlier member's photo cannot arrive late and replace the default.
        if (member.getImage() != null && !member.getImage().isEmpty()) {
            Picasso.with(context).load(ApiConstants.BASE_URL + "upload/" + member.getImage())
                    .placeholder(R.drawable.male_member).into(holder.image);
        } else {
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.male_member);
        }
        // Which list is showing is read from the appSession sType preference on every bind. If it
        // is block the button offers unblock, otherwise block, and the same flag picks the label
        // sent with the block action.
        final boolean blockedList = "block".equals(context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("sType", ""));
        holder.block.setText(blockedList ? R.string.unblk : R.string.blck);

        holder.itemView.setOnClickListener(v -> start(new Intent(context, ViewMemberProfile.class).putExtra("memberDataProfile", member)));
        holder.edit.setOnClickListener(v -> start(new Intent(context, AddMember.class).putExtra("memberData", member)));
        holder.renew.setOnClickListener(v -> start(new Intent(context, RenewPlan.class).putExtra("memberData", member)));
        holder.upgrade.setOnClickListener(v -> start(new Intent(context, UpgradePlan.class).putExtra("memberData", member)));
        // Part payment and bill edit both open AddPayment and are told apart by the action extra.
        // The edit intent also sends addPayDate, addPayInvID and addplanType; note that the last
        // key starts with a lowercase p.
        holder.pay.setOnClickListener(v -> start(new Intent(context, AddPayment.class)
                .putExtra("action", "add")
                .putExtra("addPayName", member.getMemberName())
                .putExtra("addPayId", member.getId())
                .putExtra("addPayMemId", member.getMemId())
                .putExtra("addPayInv", member.getReceiptNo())
                .putExtra("addPayType", "plan")));
        holder.editBill.setOnClickListener(v -> start(new Intent(context, AddPayment.class)
                .putExtra("action", "edit")
                .putExtra("addPayName", member.getMemberName())
                .putExtra("addPayId", member.getId())
                .putExtra("addPayMemId", member.getMemId())
                .putExtra("addPayInv", member.getReceiptNo())
                .putExtra("addPayDate", member.getDate())
                .putExtra("addPayInvID", member.getReceiptPt())
                .putExtra("addplanType", member.getPlanType())));
        // New bill uses its own lowercase keys (payname, payid, paymemid), not the addPay ones.
        holder.newBill.setOnClickListener(v -> start(new Intent(context, AddNewBill.class)
                .putExtra("action", "add")
                .putExtra("payname", member.getMemberName())
                .putExtra("payid", member.getId())
                .putExtra("paymemid", member.getMemId())));
        // Block and delete both call onMemberAction with the member id. Only the second argument
        // differs: for block it is the name, a space and the block or unblock label, and for
        // delete it is the bare name.
        holder.block.setOnClickListener(v -> listener.onMemberAction(member.getId(), member.getMemberName() + " "
                + context.getString(blockedList ? R.string.unblk : R.string.blck)));
        holder.delete.setOnClickListener(v -> listener.onMemberAction(member.getId(), member.getMemberName()));
    }

    private void start(Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws. An Activity context starts it in its own task
        // as usual.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView vip;
        final TextView name;
        final TextView memId;
        final TextView phone;
        final TextView plan;
        final TextView dates;
        final TextView due;
        final TextView edit;
        final TextView renew;
        final TextView upgrade;
        final TextView pay;
        final TextView editBill;
        final TextView newBill;
        final TextView block;
        final TextView delete;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_member_photo);
            vip = view.findViewById(R.id.iv_member_vip);
            name = view.findViewById(R.id.tv_member_name);
            memId = view.findViewById(R.id.tv_member_id);
            phone = view.findViewById(R.id.tv_member_phone);
            plan = view.findViewById(R.id.tv_member_plan);
            dates = view.findViewById(R.id.tv_member_dates);
            due = view.findViewById(R.id.tv_member_due);
            edit = view.findViewById(R.id.tv_act_edit);
            renew = view.findViewById(R.id.tv_act_renew);
            upgrade = view.findViewById(R.id.tv_act_upgrade);
            pay = view.findViewById(R.id.tv_act_pay);
            editBill = view.findViewById(R.id.tv_act_edit_bill);
            newBill = view.findViewById(R.id.tv_act_new_bill);
            block = view.findViewById(R.id.tv_act_block);
            delete = view.findViewById(R.id.tv_act_delete);
        }
    }
}
