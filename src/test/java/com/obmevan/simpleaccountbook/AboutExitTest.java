package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import com.obmevan.simpleaccountbook.ui.acitvity.AboutActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The about screen from the drawer; the first back press of the exit pair.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutExitTest {

    @Test
    public void drawerOpensAbout() {
        MainActivity main = AppDriver.start();
        AppDriver.tapDrawer(main, R.string.about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        AboutActivity about = AppDriver.openStarted(main, AboutActivity.class);
        assertEquals(main.getString(R.string.about),
                ((Toolbar) about.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /**
     * A second press within 2 s calls System.exit, which would end the test run, so only the
     * first press is made and the time that opens the window is checked.
     */
    @Test
    public void firstBackPressAsksForASecond() throws Exception {
        MainActivity main = AppDriver.start();
        long before = System.currentTimeMillis();
        main.onBackPressed();
        long after = System.currentTimeMillis();
        assertEquals("再按一次退出程序", AppDriver.toast());
        assertFalse(main.isFinishing());
        Field pressed = MainActivity.class.getDeclaredField("mPressedTime");
        pressed.setAccessible(true);
        long time = pressed.getLong(main);
        assertTrue(time >= before && time <= after);
    }
}
