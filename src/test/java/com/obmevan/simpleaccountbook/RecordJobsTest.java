/*
 * Robolectric tests of the record list page and of the add and edit screen, driven from
 * MainActivity through AppDriver's helpers. Each test starts the app, adds records through the add
 * screen or straight through LitePal, and then compares what the list, the tabs and the header
 * totals show with values worked out by hand. Rows are turned into "type|remark|value" strings and
 * the header into "in out diff", and the fields now, y and m fix the current month that most dates
 * are built from. Several steps call idle() or advance the main looper so posted work has finished
 * before the next assertion.
 */
package com.obmevan.simpleaccountbook;

import static com.obmevan.simpleaccountbook.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.SortActivity;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The record list, adding, editing and deleting records, driven from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /**
     * Read once per test instance; y and m are taken from it, with m 1-based.
     */
    private final Calendar now = Calendar.getInstance();
    private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;

    /**
     * This text is not trimmed, so expected strings keep trailing spaces, e.g. "支出：0  收入：100 ".
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rcv_fraShow);
    }

    private static String row(MainActivity main, int i) {
        View r = rowView(list(main), i);
        return text(r, R.id.tv_type_item) + "|" + text(r, R.id.tv_remark_item) + "|" + text(r, R.id.tv_value_item);
    }

    private static String top(MainActivity main) {
        // Reads MainActivity's own header views directly.
        return main.tvInValue.getText() + " " + main.tvOutValue.getText() + " " + main.tvDiffValue.getText();
    }

    private static int shown(MainActivity main) {
        return list(main).getAdapter().getItemCount();
    }

    /**
     * Fakes a horizontal swipe at height 800 with three events 20 ms apart; x1 greater than x2
     * swipes left, and idle() lets the tab change and reload finish before the next check.
     */
    private static void fling(MainActivity main, float x1, float x2) {
        long t = System.currentTimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 800, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 800, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 800, 0));
        idle();
    }

    @Test
    public void monthListTabsTotalsAndRange() throws Exception {
        MainActivity main = start();
        // The empty-state view shows before any record exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nothing_fraShow).getVisibility());
        addRecord(main, false, 0, "12.5", "a", y, m, 3, 9);
        addRecord(main, false, 1, "7", "b", y, m, 3, 10);
        addRecord(main, true, 0, "100", "c", y, m, 5, 8);
        // The previous month is worked out by hand, with January rolling back to December of last
        // year.
        int py = m == 1 ? y - 1 : y, pm = m == 1 ? 12 : m - 1;
        addRecord(main, false, 2, "3", "d", py, pm, 10, 8);

        assertEquals(View.GONE, main.findViewById(R.id.nothing_fraShow).getVisibility());
        assertEquals(3, shown(main));
        // Newest first: day 5, then day 3 at 10:00, then day 3 at 9:00; the previous month's
        // record is outside the range.
        assertEquals("工资|c|+ 100", row(main, 0));
        assertEquals("交通|b|- 7", row(main, 1));
        // 12.5 shows with two decimals, while whole amounts show without any.
        assertEquals("餐饮|a|- 12.50", row(main, 2));
        View first = rowView(list(main), 0), second = rowView(list(main), 1);
        assertEquals(String.format("%d-%02d-05", y, m), text(first, R.id.tv_date_item));
        assertEquals("支出：0  收入：100 ", text(first, R.id.tv_sum_item));
        assertEquals(String.format("%d-%02d-03", y, m), text(second, R.id.tv_date_item));
        // Day 3 spending is 12.5 + 7 = 19.50.
        assertEquals("支出：19.50  收入：0 ", text(second, R.id.tv_sum_item));
        // The third row shares day 3 with the second, so its date header is hidden.
        assertEquals(View.GONE, rowView(list(main), 2).findViewById(R.id.tv_date_item).getVisibility());
        // 100 earned and 19.50 spent give a difference of +80.50.
        assertEquals("100 19.50 +80.50", top(main));

        // Tabs: tapped, and switched by a horizontal fling either way.
        TabLayout tabs = main.findViewById(R.id.tl_tab_fraShow);
        // Tab 1 is spending and shows the two 支出 records.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(2, shown(main));
        // Swiping left from 800 to 300 moves to tab 2, income, which holds only the 工资 record.
        fling(main, 800, 300);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("工资|c|+ 100", row(main, 0));
        assertEquals(1, shown(main));
        // Swiping right moves back one tab.
        fling(main, 300, 800);
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();

        // Previous and next month.
        main.findViewById(R.id.tv_pre_fraShow).performClick();
        // Stepping back sets the start to the first day of the previous month.
        assertEquals(String.format("%d-%02d-01", py, pm), ((TextView) main.findViewById(R.id.tv_date_start_fraShow)).getText().toString());
        assertEquals(1, shown(main));
        assertEquals("购物|d|- 3", row(main, 0));
        // That month holds only 3 spent on 购物 and no income.
        assertEquals("0 3 -3", top(main));
        main.findViewById(R.id.tv_next_fraShow).performClick();
        assertEquals(3, shown(main));

        // An end before the start is refused.
        TextView end = main.findViewById(R.id.tv_date_end_fraShow);
        String endText = end.getText().toString();
        end.performClick();
        DatePicker picker = latestDialog().getCustomView().findViewById(R.id.datePicker_spinner);
        // DatePicker months are 0-based, hence pm - 1; day 10 of the previous month lies before
        // the current start.
        picker.updateDate(py, pm - 1, 10);
        positive(latestDialog());
        assertEquals("结束日期需大于起始日期！", toast());
        // The refused date leaves both the end text and the list as they were.
        assertEquals(endText, end.getText().toString());
        assertEquals(3, shown(main));

        // Back leaves selection mode; pull to refresh reloads and leaves it too.
        View bar = main.findViewById(R.id.bottom_dialog);
        longPressRow(list(main), 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Back while selecting only leaves selection mode; it must not show the exit prompt toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bar.getVisibility());
        assertNotEquals("再按一次退出程序", toast());
        // Selection mode again, then a record saved on day 1 without going through the page, which
        // only a reload can show.
        longPressRow(list(main), 0);
        Record extra = new Record();
        extra.setValue(1);
        extra.setRemark("e");
        extra.setTypeId(1);
        extra.setTime(TimeUtil.getDayMill(y, m, 1, 8, 0));
        extra.save();
        // A start date scrolled to and then cancelled leaves the range as it was.
        main.findViewById(R.id.tv_date_start_fraShow).performClick();
        picker = latestDialog().getCustomView().findViewById(R.id.datePicker_spinner);
        picker.updateDate(y, m - 1, 4);
        negative(latestDialog());
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout_fraShow);
        // The refresh listener is a private field, so it is read by reflection and called as a
        // pull would call it; idleFor then lets delayed work run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The three records plus the one saved directly; the cancelled start date did not narrow
        // the range.
        assertEquals(4, shown(main));
        assertEquals(View.GONE, bar.getVisibility());

        // A valid start date narrows the list.
        main.findViewById(R.id.tv_date_start_fraShow).performClick();
        picker = latestDialog().getCustomView().findViewById(R.id.datePicker_spinner);
        picker.updateDate(y, m - 1, 4);
        positive(latestDialog());
        assertEquals(String.format("%d-%02d-04", y, m), ((TextView) main.findViewById(R.id.tv_date_start_fraShow)).getText().toString());
        // A start on day 4 leaves only the day-5 income record in range, since the others fall on
        // days 1 and 3.
        assertEquals(1, shown(main));
    }

    @Test
    public void addRecordFromFab() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.fab).performClick();
        AddActivity add = openStarted(main, AddActivity.class);
        // Switches the grid to income categories.
        add.findViewById(R.id.rb_in_actAdd).performClick();
        RecyclerView grid = add.findViewById(R.id.rcv_actAdd);
        // The last cell is the add-category cell, which starts SortActivity for a result instead
        // of selecting a category.
        tapRow(grid, grid.getAdapter().getItemCount() - 1);
        assertEquals(SortActivity.class.getName(), shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Cell 1 of the income grid, listed later as 奖金.
        tapRow(grid, 1);
        EditText amount = add.findViewById(R.id.et_value_actAdd);
        amount.setText("1234567.5");
        // The amount field groups thousands as the text is set.
        assertEquals("1,234,567.5", amount.getText().toString());
        ((EditText) add.findViewById(R.id.et_remark_actAdd)).setText("年终");
        // The saved time must later equal day 2 at 9:00 of the current month.
        setDate(add, y, m, 2, 9);
        save(add);
        assertTrue(add.isFinishing());
        // The add screen has finished, and its result is handed back to main, which must then list
        // the new record first.
        returnResult(main, add);
        assertEquals("奖金|年终|+ 1,234,567.50", row(main, 0));
        Record saved = LitePal.findAll(Record.class).get(0);
        // The grouping is only for display; the stored value is the plain number.
        assertEquals(1234567.5, saved.getValue(), 0);
        assertEquals(TimeUtil.getDayMill(y, m, 2, 9, 0), saved.getTime());

        // From the income tab; empty amount, then 0, are refused; an empty remark is saved as "无"
        // (keyboard Go).
        ((TabLayout) main.findViewById(R.id.tl_tab_fraShow)).getTabAt(2).select();
        main.findViewById(R.id.fab).performClick();
        add = openStarted(main, AddActivity.class);
        // Opened from the income tab, the add screen starts on income.
        assertTrue(((RadioButton) add.findViewById(R.id.rb_in_actAdd)).isChecked());
        amount = add.findViewById(R.id.et_value_actAdd);
        save(add);
        assertEquals("请输入金额！", toast());
        amount.setText("0");
        save(add);
        assertEquals("输入的金额应大于0！", toast());
        amount.setText(".");
        save(add);
        // A lone dot counts as no amount, just like the empty field.
        assertEquals("请输入金额！", toast());
        assertFalse(add.isFinishing());
        // None of the three refused saves stored a record.
        assertEquals(1, LitePal.findAll(Record.class).size());
        // The third income category, then 支出: the third spending category is marked and saved.
        // A date picked and cancelled is not saved.
        tapRow(add.findViewById(R.id.rcv_actAdd), 2);
        add.findViewById(R.id.rb_out_actAdd).performClick();
        add.findViewById(R.id.tv_date_actAdd).performClick();
        ((DatePicker) latestDialog().getCustomView().findViewById(R.id.datePicker_calendar)).updateDate(2021, 0, 15);
        negative(latestDialog());
        amount.setText("8");
        amount.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(add.isFinishing());
        returnResult(main, add);
        List<Record> all = LitePal.findAll(Record.class);
        assertEquals(2, all.size());
        assertEquals("无", all.get(1).getRemark());
        assertEquals("购物", new RecordTypeDao().getNameByTypeId(all.get(1).getTypeId()));
        // Only the year is checked: it must be the current year, not the cancelled 2021.
        assertEquals(y, Integer.parseInt(TimeUtil.stampToDate(all.get(1).getTime()).substring(0, 4)));
    }

    @Test
    public void editRecord() {
        MainActivity main = start();
        addRecord(main, false, 0, "10", "x", y, m, 4, 9);
        addRecord(main, true, 0, "20", "", y, m, 2, 9);
        // Row 1 is the day-2 income record, below the day-4 spending one.
        longPressRow(list(main), 1);
        main.findViewById(R.id.btn_edit).performClick();
        AddActivity edit = openStarted(main, AddActivity.class);
        EditText amount = edit.findViewById(R.id.et_value_actAdd);
        assertEquals("20", amount.getText().toString());
        // The empty remark shows as empty in the edit form; after saving, the row shows "无".
        assertEquals("", text(edit.getWindow().getDecorView(), R.id.et_remark_actAdd));
        amount.setText("15.5");
        save(edit);
        returnResult(main, edit);
        assertEquals("工资|无|+ 15.50", row(main, 1));
        assertEquals("支出：0  收入：15.50 ", text(rowView(list(main), 1), R.id.tv_sum_item));
        // 15.50 earned and 10 spent give +5.50.
        assertEquals("15.50 10 +5.50", top(main));
        // Editing changes the record in place; no second record is added.
        assertEquals(2, LitePal.findAll(Record.class).size());

        // An edit on the 支出 tab reaches the 全部 tab and the totals.
        TabLayout tabs = main.findViewById(R.id.tl_tab_fraShow);
        tabs.getTabAt(1).select();
        idle();
        // After the tab change the edit button must be disabled; the back key that follows ends
        // any selection before a new long press.
        assertFalse(main.findViewById(R.id.btn_edit).isEnabled());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Row 0 on the 支出 tab is the 餐饮 record, which is moved to cell 1 (交通) with 31.2.
        longPressRow(list(main), 0);
        main.findViewById(R.id.btn_edit).performClick();
        edit = openStarted(main, AddActivity.class);
        tapRow(edit.findViewById(R.id.rcv_actAdd), 1);
        ((EditText) edit.findViewById(R.id.et_value_actAdd)).setText("31.2");
        save(edit);
        returnResult(main, edit);
        assertEquals("支出：31.20  收入：0 ", text(rowView(list(main), 0), R.id.tv_sum_item));
        // 15.50 - 31.20 = -15.70.
        assertEquals("15.50 31.20 -15.70", top(main));
        tabs.getTabAt(0).select();
        idle();
        assertEquals("交通|x|- 31.20", row(main, 0));
    }

    @Test
    public void deleteRecordsAndLock() {
        MainActivity main = start();
        View bar = main.findViewById(R.id.bottom_dialog);
        addRecord(main, false, 0, "10", "x", y, m, 4, 9);
        addRecord(main, true, 0, "20", "y", y, m, 3, 9);
        addRecord(main, false, 0, "5", "z", y, m, 2, 9);
        longPressRow(list(main), 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Select all picks all three records; edit is disabled because more than one is selected.
        main.findViewById(R.id.select_all).performClick();
        assertEquals("3", text(bar, R.id.tv_select_num));
        assertFalse(main.findViewById(R.id.btn_edit).isEnabled());
        // Tapping a selected row in selection mode unselects it, leaving 2.
        tapRow(list(main), 1);
        assertEquals("2", text(bar, R.id.tv_select_num));

        // Delete on the 支出 tab: the totals and the 全部 tab follow.
        TabLayout tabs = main.findViewById(R.id.tl_tab_fraShow);
        tabs.getTabAt(1).select();
        idle();
        main.findViewById(R.id.select_all).performClick();
        // On the 支出 tab, select all picks only the two spending records.
        assertEquals("2", text(bar, R.id.tv_select_num));
        main.findViewById(R.id.btn_delete).performClick();
        // Delete asks first, and the positive button confirms it.
        positive(latestDialog());
        assertEquals(0, shown(main));
        tabs.getTabAt(0).select();
        idle();
        assertEquals(1, shown(main));
        // Only the income record is left, in the list, in the totals and in the database.
        assertEquals("工资|y|+ 20", row(main, 0));
        assertEquals("20 0 +20", top(main));
        assertEquals("y", LitePal.findAll(Record.class).get(0).getRemark());

        longPressRow(list(main), 0);
        main.findViewById(R.id.select_all).performClick();
        // With one record, select all selects just one, so edit is enabled.
        assertTrue(main.findViewById(R.id.btn_edit).isEnabled());
        main.findViewById(R.id.btn_delete).performClick();
        positive(latestDialog());
        assertEquals(0, shown(main));
        assertEquals(0, LitePal.findAll(Record.class).size());
        // Once the list is empty, the empty-state view is back, the bar is hidden and the fab
        // shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.nothing_fraShow).getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());

        // With the lock setting on, a long press no longer opens the selection bar.
        SharePreferencesUtilSettings.putValue(RuntimeEnvironment.getApplication(), "lock", true);
        addRecord(main, false, 0, "10", "x", y, m, 4, 9);
        longPressRow(list(main), 0);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
