/*
 * Replaces the spinner's dropdown with a dialog. A click copies the text of each adapter item,
 * shows the copies in a list under a search box, and filters that list as the user types; tapping
 * an entry selects the matching item in the spinner. The title and positive button text must be
 * set before the click, because they are read when each dialog is built. The button has no
 * listener and only closes the dialog.
 */
package com.fenbevex.golibrary.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose click opens a dialog with a search box over the spinner's items; picking an
 * item selects it in the spinner.
 */
public class CustomSearchableSpinner extends android.widget.Spinner {
    private String title;
    private String positiveButton;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // Without an adapter there is nothing to search, so the plain Spinner behaviour runs.
        if (adapter == null) {
            return super.performClick();
        }
        // items keeps the full list in adapter order, so its indexes are spinner positions; shown
        // is the filtered copy that backs the dialog list.
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        final List<String> shown = new ArrayList<>(items);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getContext());
        search.setSingleLine(true);
        search.setHint("Search");
        ListView listView = new ListView(getContext());
        listView.setAdapter(listAdapter);
        layout.addView(search);
        layout.addView(listView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(title).setView(layout);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton, null);
        }
        final AlertDialog dialog = builder.show();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds shown from items with a case-insensitive substring
                // match, so "lib" keeps "Main Library" but not "Annex"; an empty box matches every
                // item.
                shown.clear();
                for (String item : items) {
                    if (item.toLowerCase().contains(s.toString().toLowerCase())) {
                        shown.add(item);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is in the filtered list, so it is mapped back through the
                // item's text to its spinner position; if two items share a text, the first of
                // them is selected.
                setSelection(items.indexOf(shown.get(position)));
                dialog.dismiss();
            }
        });
        // Returning true marks the click as handled without opening the Spinner's own dropdown.
        return true;
    }
}
