/*
 * Shows MemberItem rows, each with a CheckBox, and reports every tick change to a
 * MemberSelectionListener by member id. Ticks the user sets are kept in checkedState, keyed by id,
 * so recycled rows show the right state after scrolling. Rows never touched fall back to the
 * preselect flag. The adapter keeps no list of selected ids itself, so the listener side must
 * track the selection.
 */
package com.fenbevex.golibrary.memberlist.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.memberreport.list.MemberItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Member rows with a tick box for the bulk-SMS picker; "1" shows every row ticked. */
public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.Holder> {

    public interface MemberSelectionListener {
        void onMemberSelected(String id);

        void onMemberDeselected(String id);
    }

    private final List<MemberItem> members;
    private final MemberSelectionListener listener;
    private final String preselect;
    /**
     * Holds only the rows the user has changed, and an absent key means the row is untouched.
     * Members that share an id share one entry.
     */
    private final Map<String, Boolean> checkedState = new HashMap<>();

    public MemberListAdapter(List<MemberItem> members, MemberSelectionListener listener, String preselect) {
        this.members = members;
        this.listener = listener;
        this.preselect = preselect;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_sms_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final MemberItem m = members.get(position);
        h.name.setText(m.getName());
        h.phone.setText(m.getMobile());
        h.due.setText(m.getDueAmount());
        // Cleared before setChecked so that restoring a recycled row's state does not fire the old
        // listener. Otherwise it would report a select or deselect the user never made.
        h.check.setOnCheckedChangeListener(null);
        Boolean state = checkedState.get(m.getId());
        // With preselect "1", an untouched row shows ticked. If the user unticks it, the map holds
        // false and the row stays unticked on later binds. A null preselect gives false without
        // throwing.
        h.check.setChecked(state != null ? state : "1".equals(preselect));
        h.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only changes reach the listener. With preselect "1", rows shown already ticked
                // are never reported as selected.
                checkedState.put(m.getId(), checked);
                if (checked) {
                    listener.onMemberSelected(m.getId());
                } else {
                    listener.onMemberDeselected(m.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, phone, due;
        final CheckBox check;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_sm_name);
            phone = v.findViewById(R.id.tv_sm_phone);
            due = v.findViewById(R.id.tv_sm_due);
            check = v.findViewById(R.id.cb_sm_select);
        }
    }
}
