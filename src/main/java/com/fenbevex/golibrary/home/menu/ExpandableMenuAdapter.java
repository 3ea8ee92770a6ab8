/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * titles. Counts, groups and children are all looked up by position through that map. The two view
 * methods reuse convertView when one is given and rebind the text, plus the expand arrow for
 * groups.
 */
package com.fenbevex.golibrary.home.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevex.golibrary.R;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's expandable menu: group titles, each with its list of child titles.
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> groups;
    /**
     * Keyed by group title, so two groups with the same title share one child list; a title with
     * no entry counts as having no children.
     */
    private final HashMap<String, List<String>> children;

    public ExpandableMenuAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> list = children.get(groups.get(groupPosition));
        // A missing child list reports 0, so the list never asks getChild for the children of such
        // a group.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds below returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are reused: a fresh layout is inflated only when no convertView is passed, and
        // every field is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_group, parent, false);
        }
        TextView title = convertView.findViewById(R.id.tv_menu_group);
        ImageView indicator = convertView.findViewById(R.id.iv_menu_indicator);
        title.setText((String) getGroup(groupPosition));
        // A group with no children keeps its arrow's space but hides it; otherwise the arrow
        // points down when expanded and right when collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            indicator.setImageResource(isExpanded ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_child, parent, false);
        }
        TextView title = convertView.findViewById(R.id.tv_menu_child);
        title.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
