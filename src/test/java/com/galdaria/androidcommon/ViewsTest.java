package com.galdaria.androidcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.galdaria.androidcommon.app.BlastShieldView;
import com.galdaria.androidcommon.interfaces.PageInterface;
import com.galdaria.androidcommon.uicontrols.CustomPagerAdapter;
import com.galdaria.thrremote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pagerShowsThePagesAndTellsWhichOneIsShown() {
        List<ConstraintLayout> pages = Arrays.asList(new ConstraintLayout(activity), new ConstraintLayout(activity), new ConstraintLayout(activity));
        List<Integer> positions = new ArrayList<>();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new CustomPagerAdapter(activity, new PageInterface() {
            public ConstraintLayout getPageAtIndex(int index) { return pages.get(index); }
            public int getPageCount() { return pages.size(); }
            public void setPosition(int position) { positions.add(position); }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pager, pages.get(0).getParent());

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 2), positions);
        assertEquals(pager, pages.get(2).getParent());
    }

    @Test
    public void blastShieldShowsTheReasonAndProgressUntilCancelled() {
        BlastShieldView blastShield = new BlastShieldView(activity);
        blastShield.configure(R.layout.view_blast_shield);
        TextView reason = blastShield.findViewById(R.id.blast_shield_reason);
        ProgressBar progress = blastShield.findViewById(R.id.blast_shield_progress);

        blastShield.cancel();
        assertEquals(View.GONE, blastShield.getVisibility());

        blastShield.configureForInfiniteMode("Syncing to device...");
        assertEquals(View.VISIBLE, blastShield.getVisibility());
        assertEquals("Syncing to device...", reason.getText().toString());
        assertTrue(progress.isIndeterminate());

        blastShield.configureForManualProgressMode("Sending update to  the device...");
        blastShield.setPercentComplete(40);
        assertFalse(progress.isIndeterminate());
        assertEquals(40, progress.getProgress());

        blastShield.cancel();
        assertEquals(View.GONE, blastShield.getVisibility());
    }
}
