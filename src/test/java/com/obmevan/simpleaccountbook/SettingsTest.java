/*
 * Checks that the values entered on the settings page are stored, and that they drive the spending
 * tip and the yuan sign on the main page. One 1200 expense this month is set against a budget of
 * 2000. The test checks the threshold and folder checks, leaves the page, reads the drawer
 * footer's tip, then adds 900 more and reopens the page. The helpers open the page from the
 * drawer, fill and confirm the latest input dialog, and on the way back pass the page's result to
 * MainActivity before the tip is read.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.SettingsActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings kept on back, shown by the pages and the drawer's budget tip.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Taps a settings row, types the text into the input dialog it opened, and confirms with the
     * positive button.
     */
    private static void input(SettingsActivity s, int row, String text) {
        s.findViewById(row).performClick();
        MaterialDialog dialog = AppDriver.latestDialog();
        dialog.getInputEditText().setText(text);
        AppDriver.positive(dialog);
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static SettingsActivity open(MainActivity main) {
        AppDriver.tapDrawer(main, R.string.settings);
        return AppDriver.openStarted(main, SettingsActivity.class);
    }

    /**
     * The result must reach MainActivity before the footer tip is read, or the tip would not
     * reflect the new settings.
     */
    private static String backAndTip(MainActivity main, SettingsActivity s) {
        s.onBackPressed();
        AppDriver.returnResult(main, s);
        return ((TextView) main.drawer.getFooter().findViewById(R.id.drawer_tip)).getText().toString();
    }

    @Test
    public void settingsAreKeptAndDriveTipAndYuanSign() {
        MainActivity main = AppDriver.start();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added to get the month number the record helper
        // takes.
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
        // A 1200 expense dated the 1st of the current month, so it counts towards this month's
        // budget.
        AppDriver.addRecord(main, false, 0, "1200", "", y, m, 1, 9);

        SettingsActivity s = open(main);
        // With no budget set yet, tapping the threshold row only gives the toast asking for a
        // budget first.
        s.findViewById(R.id.ll_threshold_actSettings).performClick();
        assertEquals("请先设置每月预算！", AppDriver.toast());
        input(s, R.id.ll_budget_actSettings, "2000");
        // Setting the budget to 2000 also fills the threshold with 1500.
        assertEquals("1500", text(s, R.id.tv_threshold_actSettings));
        input(s, R.id.ll_threshold_actSettings, "2000");
        // A threshold equal to the budget is rejected; it must be strictly less, so the shown 1500
        // stays.
        assertEquals("预算提醒阈值需小于预算值！", AppDriver.toast());
        assertEquals("1500", text(s, R.id.tv_threshold_actSettings));
        input(s, R.id.ll_threshold_actSettings, "1000");
        // One tap on each row toggles its checkbox; both are checked when the page is reopened
        // below.
        s.findViewById(R.id.ll_lock_actSettings).performClick();
        s.findViewById(R.id.ll_rmb_actSettings).performClick();
        // A name containing a slash is rejected, and the next, plain name is accepted.
        input(s, R.id.ll_folder_actSettings, "a/b");
        assertEquals("输入的文件夹名不合法！", AppDriver.toast());
        input(s, R.id.ll_folder_actSettings, "MyBackup");
        // 1000 <= 1200 <= 2000 (below the default 1500): the tip tells what is left.
        assertEquals("本月再支出800.0元就要超出预算，请节制消费哦~", backAndTip(main, s));
        // With the yuan option on, the month's outgo shows the sign and a thousands separator, so
        // 1200 reads as ¥1,200.
        assertEquals("¥1,200", main.tvOutValue.getText().toString());

        // A further 900 on the 2nd brings the month to 2100, above the budget of 2000.
        AppDriver.addRecord(main, false, 0, "900", "", y, m, 2, 9);
        // Reopening reads every value back from storage, not from the page that was closed.
        s = open(main);
        assertEquals("2000", text(s, R.id.tv_budget_actSettings));
        assertEquals("1000", text(s, R.id.tv_threshold_actSettings));
        assertEquals("MyBackup", text(s, R.id.tv_folder_actSettings));
        assertTrue(((CheckBox) s.findViewById(R.id.cb_lock_actSettings)).isChecked());
        assertTrue(((CheckBox) s.findViewById(R.id.cb_rmb_actSettings)).isChecked());
        // 2100 is past the 2000 budget, so the tip changes from the amount left to the overspent
        // warning.
        assertEquals("本月总支出已超出预算，请理智消费哦~", backAndTip(main, s));
    }
}
