/*
 * Opens the slider manager for a new library, which loads four default sliders and no sliders of
 * its own. Checking the default box stores "def" as sliderType in the appDash prefs. A slider is
 * added through AAddSlider, after a first submit with no name is refused. A freshly built manager
 * then lists it as Showing. The test toggles it to Hidden and then deletes it, and the four
 * defaults stay throughout.
 */
package com.fenbevex.golibrary.homeslider.activity;

import static com.fenbevex.golibrary.member.MemberWorld.await;
import static com.fenbevex.golibrary.member.MemberWorld.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.member.MemberWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D8: the dashboard sliders listed (own first, four defaults last), added, hidden, deleted, and the shown group chosen. */
@RunWith(RobolectricTestRunner.class)
public class AManageSliderTest {

    /**
     * Lays out the list with the given id in a 1080×4000 area so its rows exist as child views.
     */
    static RecyclerView laidOut(AManageSlider screen, int id) {
        RecyclerView list = screen.findViewById(id);
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void addHideAndDeleteASlider() {
        MemberWorld w = MemberWorld.newLibrary("Slider Hall");
        w.staffSession("paid");

        AManageSlider screen = Robolectric.buildActivity(AManageSlider.class).setup().get();
        // The defaults load asynchronously, so the test waits for all four before checking that
        // the own-slider list is empty.
        await(() -> screen.defaultSliders.size() == 4);
        assertEquals(0, screen.manageSliders.size());
        ((CheckBox) screen.findViewById(R.id.chk_defslider)).setChecked(true);
        // The checkbox writes the choice to prefs as soon as it changes, with no submit needed.
        assertEquals("def", prefs("appDash").getString("sliderType", ""));

        screen.findViewById(R.id.tv_addslider).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        AAddSlider form = Robolectric.buildActivity(AAddSlider.class, add).setup().get();
        // Submitting without a name starts nothing, and the assertion below confirms it.
        form.findViewById(R.id.btn_sldr_submit).performClick();                // no name: refused
        assertNull(shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.et_sldr_name)).setText("Exam offer");
        ((EditText) form.findViewById(R.id.et_sldr_heading)).setText("20% off");
        form.findViewById(R.id.btn_sldr_submit).performClick();
        // A successful save ends by starting another activity once the request completes.
        await(() -> shadowOf(form).getNextStartedActivity() != null);

        AManageSlider after = Robolectric.buildActivity(AManageSlider.class).setup().get();
        await(() -> after.manageSliders.size() == 1 && after.defaultSliders.size() == 4);
        // A newly added slider starts with the status "Showing".
        assertEquals("Showing", after.manageSliders.get(0).getStatus());
        // The toggle action flips the status to "Hidden" and keeps the slider in the list, so the
        // count stays at 1.
        laidOut(after, R.id.rv_manageslider).getChildAt(0).findViewById(R.id.tv_sldr_toggle).performClick();
        await(() -> after.manageSliders.size() == 1 && "Hidden".equals(after.manageSliders.get(0).getStatus()));
        assertEquals("Exam offer", ((TextView) laidOut(after, R.id.rv_manageslider).getChildAt(0)
                .findViewById(R.id.tv_sldr_name)).getText().toString());

        // Deleting the own slider empties its list and leaves the four defaults untouched.
        laidOut(after, R.id.rv_manageslider).getChildAt(0).findViewById(R.id.tv_sldr_delete).performClick();
        await(() -> after.manageSliders.isEmpty() && after.defaultSliders.size() == 4);
    }
}
