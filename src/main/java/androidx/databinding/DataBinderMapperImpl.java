package androidx.databinding;

import android.view.View;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.databinding.AAppLoginBinding;
import com.fenbevex.golibrary.databinding.ActivityAddBatchBinding;

/**
 * Written by hand in place of the mapper the data binding compiler generates: it hands the two bound
 * layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.a_app_login) {
            return new AAppLoginBinding(component, view);
        } else if (layoutId == R.layout.a_add_batch) {
            return new ActivityAddBatchBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
