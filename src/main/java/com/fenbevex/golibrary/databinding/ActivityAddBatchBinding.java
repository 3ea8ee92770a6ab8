package com.fenbevex.golibrary.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.fenbevex.golibrary.R;

/**
 * Binding of layout a_add_batch (written by hand in place of the generated class): one field per
 * view the screen uses.
 */
public class ActivityAddBatchBinding extends ViewDataBinding {
    public final View rootView;
    public final Button submitButton;
    public final RadioGroup timingRadioGroup;
    public final TextView timingDescription;
    public final TextView timingPrefix;
    public final TextView startTimeInput;
    public final TextView endTimeInput;
    public final EditText batchNameInput;

    public ActivityAddBatchBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        rootView = root;
        submitButton = root.findViewById(R.id.submit_button);
        timingRadioGroup = root.findViewById(R.id.timing_radio_group);
        timingDescription = root.findViewById(R.id.timing_description);
        timingPrefix = root.findViewById(R.id.timing_prefix);
        startTimeInput = root.findViewById(R.id.start_time_input);
        endTimeInput = root.findViewById(R.id.end_time_input);
        batchNameInput = root.findViewById(R.id.batch_name_input);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
