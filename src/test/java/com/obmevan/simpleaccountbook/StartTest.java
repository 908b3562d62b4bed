/*
 * Starts MainActivity the way the launcher does, so the application class named in the manifest
 * runs first. It checks that the first start stores one category row for each entry of Data.outs
 * (inOrOut "1") and Data.ins (inOrOut "0"). It also checks that the detail page opens with its
 * title, drawer items and three tabs. Last, it sends a touch gesture from the left edge and
 * records the drawer's state changes, to show that the gesture reaches the drawer.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity started as the launcher starts it, through the manifest's application class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartSeedsCategoriesAndShowsDrawerAndDetailPage() {
        // setup() runs the activity through create, start, resume and visible, as a real launch
        // does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The seeding and the LitePal queries below need LitePalApplication to be the running
        // application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LitePalApplication);
        assertEquals(Data.outs.length, LitePal.where("inOrOut = ?", "1").find(RecordType.class).size());
        assertEquals(Data.ins.length, LitePal.where("inOrOut = ?", "0").find(RecordType.class).size());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The detail page is shown first, so the toolbar carries its title.
        assertEquals(activity.getString(R.string.show), toolbar.getTitle().toString());
        // Seven items and two dividers.
        assertEquals(9, activity.drawer.getDrawerItems().size());
        TabLayout tabs = activity.findViewById(R.id.tl_tab_fraShow);
        // The detail page has three tabs.
        assertEquals(3, tabs.getTabCount());

        // A fling from the left edge starts opening the drawer (the slide itself never settles here).
        List<Integer> drawerStates = new ArrayList<>();
        // Records each drawer state in order, since the test only checks whether settling was
        // reached.
        activity.drawer.getDrawerLayout().addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        // All three events share t as their down time, so the drawer sees them as one gesture.
        long t = System.currentTimeMillis();
        // The touch starts 10 px from the left edge and moves 290 px right in 40 ms, a fast swipe
        // from the edge where the drawer listens.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 500, 0));
        assertTrue(drawerStates.contains(DrawerLayout.STATE_SETTLING));
    }
}
