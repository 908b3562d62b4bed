/*
 * Robolectric tests that drive MainActivity through AppDriver, save a known set of records and
 * check the month chart, the category details page and the year chart against sums worked out by
 * hand. enter() sets the fields y, m, py and pm and saves seven records, and assertYear reads
 * those fields afterward, so enter() must run first. assertMonth, assertDetail and assertYear each
 * turn what the screen shows into one string per row and compare it with an expected string, so a
 * mismatch shows the whole row. Two of the tests skip enter() and build their own state.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.ui.acitvity.DetailActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.SettingsActivity;
import com.obmevan.simpleaccountbook.ui.fragment.MonthPicFragment;
import com.obmevan.simpleaccountbook.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

/**
 * The month chart, a category's details and the year chart, over records entered
 * through the app in this month (y, m) and the previous one (py, pm); the month page kept across
 * a recreation of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartPagesTest {
    /**
     * The current year and 1-based month, and the month before it; enter() sets them and
     * assertYear reads them, so they stay zero until enter() has run.
     */
    private int y, m, py, pm;

    private MainActivity enter() {
        Calendar c = Calendar.getInstance();
        y = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to match the month numbers the page shows and
        // addRecord takes.
        m = c.get(Calendar.MONTH) + 1;
        // Going back through Calendar rolls the year over, so in January py is last year and pm is
        // 12.
        c.add(Calendar.MONTH, -1);
        py = c.get(Calendar.YEAR);
        pm = c.get(Calendar.MONTH) + 1;
        MainActivity main = AppDriver.start();
        // Current month: 30 + 20 spent on 餐饮 and 10 on 交通 (60 in all), with 100 工资 and 50 奖金
        // earned (150), which give the "150 60 +90" header the month tests expect.
        AppDriver.addRecord(main, false, 0, "30", "a", y, m, 5, 9);   // 餐饮
        AppDriver.addRecord(main, false, 0, "20", "b", y, m, 5, 8);
        AppDriver.addRecord(main, false, 1, "10", "c", y, m, 3, 8);   // 交通
        AppDriver.addRecord(main, true, 0, "100", "d", y, m, 4, 8);   // 工资
        AppDriver.addRecord(main, true, 1, "50", "e", y, m, 4, 9);    // 奖金
        // Previous month: 7 spent and 200 earned, which give "200 7 +193" once the month page
        // steps back.
        AppDriver.addRecord(main, false, 0, "7", "f", py, pm, 10, 8);
        AppDriver.addRecord(main, true, 0, "200", "g", py, pm, 10, 9);
        return main;
    }

    /**
     * The text is trimmed, so expected strings need not match padding in the shown text.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    /**
     * AppDriver.rowView is called first for its effect on the list and its result is dropped; the
     * holder lookup that follows returns null for a position with no bound holder, and .itemView
     * would then throw.
     */
    private static View row(RecyclerView list, int i) {
        AppDriver.rowView(list, i);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Joins the income, spending and difference of the header, e.g. "150 60 +90".
     */
    private static String top(MainActivity main) {
        View v = main.getWindow().getDecorView();
        return text(v, R.id.tv_in_value_top) + " " + text(v, R.id.tv_out_value_top) + " "
                + text(v, R.id.tv_diff_value_top);
    }

    /** The list's rows and the pie's slices, as "name percent sign value". */
    private static void assertMonth(MainActivity main, String top, String... rows) {
        RecyclerView list = main.findViewById(R.id.rcv_fraMonth);
        assertEquals(top, top(main));
        // The list and the pie must both have exactly as many entries as expected rows, so both
        // show the same categories.
        assertEquals(rows.length, list.getAdapter().getItemCount());
        List<PieEntry> slices = ((PieChart) main.findViewById(R.id.piechart_fraMonth)).getData()
                .getDataSet().getEntries();
        assertEquals(rows.length, slices.size());
        for (int i = 0; i < rows.length; i++) {
            View r = row(list, i);
            assertEquals(rows[i], text(r, R.id.tv_type_month_item) + " "
                    + text(r, R.id.tv_percent_month_item) + " " + text(r, R.id.tv_value_month_item));
            // An expected row splits into name, percent, sign and value, so "餐饮 83.33% - 50"
            // becomes "餐饮 50", which must match the slice label and the slice value cast to int.
            String[] p = rows[i].split(" ");
            assertEquals(p[0] + " " + p[3], slices.get(i).getLabel() + " " + (int) slices.get(i).getValue());
        }
    }

    @Test
    public void monthChartShowsEachKindAndMonthAndOpensDetails() {
        MainActivity main = enter();
        AppDriver.tapDrawer(main, R.string.monthPic);
        // Spending tab first: 餐饮 is 50 of 60, or 83.33%, and 交通 is 10 of 60, or 16.67%.
        assertMonth(main, "150 60 +90", "餐饮 83.33% - 50", "交通 16.67% - 10");
        ((TabLayout) main.findViewById(R.id.tl_tab_fraMonth)).getTabAt(1).select();
        // Income tab: 工资 is 100 of 150 (66.67%) and 奖金 is 50 of 150 (33.33%); the header totals
        // stay the same across tabs.
        assertMonth(main, "150 60 +90", "工资 66.67% + 100", "奖金 33.33% + 50");

        // Stepping back keeps the income tab, so only the 200 工资 record shows, at 100%.
        main.findViewById(R.id.tv_pre_fraMonth).performClick();
        // The month label reads year-month with a two-digit month.
        assertEquals(String.format("%d-%02d", py, pm), ((TextView) main.findViewById(R.id.tv_date_fraMonth)).getText());
        assertMonth(main, "200 7 +193", "工资 100.00% + 200");
        main.findViewById(R.id.tv_next_fraMonth).performClick();
        // Stepping forward returns to the current month, still on the income tab.
        assertMonth(main, "150 60 +90", "工资 66.67% + 100", "奖金 33.33% + 50");

        // A month picked and cancelled changes nothing.
        main.findViewById(R.id.tv_date_fraMonth).performClick();
        ((DatePicker) AppDriver.latestDialog().getCustomView().findViewById(R.id.datePicker_spinner)).updateDate(2021, 2, 31);
        AppDriver.negative(AppDriver.latestDialog());
        // The page still shows the current month on the income tab, so row 1 is 奖金.
        AppDriver.tapRow(main.findViewById(R.id.rcv_fraMonth), 1);
        DetailActivity detail = AppDriver.openStarted(main, DetailActivity.class);
        // The title is built from the shown month and the tapped category.
        assertEquals(y + "年" + m + "月奖金收入明细", detail.getSupportActionBar().getTitle());
    }

    /** Opens the details of the month list's first row and checks them, "date sum value" a row. */
    private static void assertDetail(MainActivity main, String... rows) {
        // Row 0 is always tapped, so the category checked depends on the tab selected before the
        // call.
        AppDriver.tapRow(main.findViewById(R.id.rcv_fraMonth), 0);
        DetailActivity detail = AppDriver.openStarted(main, DetailActivity.class);
        // Takes the next queued started activity off main's shadow before the next tap in the same
        // test.
        shadowOf(main).getNextStartedActivity();
        RecyclerView list = detail.findViewById(R.id.rcv_actDetail);
        assertEquals(rows.length, list.getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View r = row(list, i);
            // Only the first row of a day shows its date and day total; later rows of that day
            // have just their value, so their expected string is the value alone, like "- 20".
            String day = r.findViewById(R.id.tv_date_item).getVisibility() == View.VISIBLE
                    ? text(r, R.id.tv_date_item) + " " + text(r, R.id.tv_sum_item) + " " : "";
            assertEquals(rows[i], day + text(r, R.id.tv_value_item));
        }
    }

    @Test
    public void detailsListCategoryNewestFirstWithDayTotals() {
        MainActivity main = enter();
        AppDriver.tapDrawer(main, R.string.monthPic);
        String today = String.format("%d-%02d-", y, m);
        // 餐饮 on day 5: the 30 at 9:00 is newer than the 20 at 8:00 and comes first, under a day
        // total of 50.
        assertDetail(main, today + "05 支出：50 - 30", "- 20");
        ((TabLayout) main.findViewById(R.id.tl_tab_fraMonth)).getTabAt(1).select();
        // On the income tab, row 0 is 工资, which has one record: 100 on day 4.
        assertDetail(main, today + "04 收入：100 + 100");
    }

    /** 32 records on three days in turn, at one hour: the list and the details sort them. */
    @Test
    public void recordsSharingTimesAreListedNewestFirst() throws Exception {
        // Records are saved straight through LitePal before the app starts, so the add screen is
        // not involved.
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 32; i++) {
            Record r = new Record();
            r.setTypeId(1);
            r.setValue(1);
            r.setRemark("");
            // i % 3 cycles through days 1, 2 and 3, so days 1 and 2 get 11 records and day 3 gets
            // 10, all at 9:00.
            r.setTime(TimeUtil.getDayMill(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1 + i % 3, 9, 0));
            r.save();
        }
        MainActivity main = AppDriver.start();
        String day3 = String.format("%d-%02d-03 ", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
        RecyclerView list = main.findViewById(R.id.rcv_fraShow);
        // Every one of the 32 records is listed, even though many share a time.
        assertEquals(32, list.getAdapter().getItemCount());
        // Day 3 is the newest, so row 0 heads its group; its total is 10 × 1 = 10 spent and
        // nothing earned.
        assertEquals(day3 + "支出：10  收入：0", text(row(list, 0), R.id.tv_date_item) + " " + text(row(list, 0), R.id.tv_sum_item));
        AppDriver.tapDrawer(main, R.string.monthPic);
        AppDriver.tapRow(main.findViewById(R.id.rcv_fraMonth), 0);
        list = AppDriver.openStarted(main, DetailActivity.class).findViewById(R.id.rcv_actDetail);
        assertEquals(32, list.getAdapter().getItemCount());
        // The details page also opens on day 3 and shows only the spending total.
        assertEquals(day3 + "支出：10", text(row(list, 0), R.id.tv_date_item) + " " + text(row(list, 0), R.id.tv_sum_item));
    }

    /** The page shown, its title and the page that settings rebuild survive a recreation. */
    @Test
    public void recreatedMainKeepsTheMonthPage() {
        // setup() takes the activity through create, start and resume, so recreate() has a running
        // activity to rebuild.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.tapDrawer(controller.get(), R.string.monthPic);
        // recreate() returns the controller, whose get() is the new instance; the old activity is
        // not used after this line.
        MainActivity main = controller.recreate().get();
        // The toolbar title of the rebuilt activity must still name the month page.
        assertEquals(main.getString(R.string.monthPic), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        AppDriver.tapDrawer(main, R.string.settings);
        SettingsActivity settings = AppDriver.openStarted(main, SettingsActivity.class);
        settings.onBackPressed();
        // Feeds the settings result back to main; the check after it expects the month page in the
        // holder, not another page.
        AppDriver.returnResult(main, settings);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof MonthPicFragment);
    }

    /**
     * Expected sums come from the seven records of enter(): only month m of year y and month pm of
     * year py hold data, and when py equals y both months fall in the same year.
     */
    private void assertYear(MainActivity main, int year) {
        assertEquals(String.valueOf(year), ((TextView) main.findViewById(R.id.tv_date_fraYear)).getText());
        RecyclerView list = main.findViewById(R.id.rcv_fraYear);
        LineData lines = ((LineChart) main.findViewById(R.id.lchart_fraYear)).getData();
        assertEquals(12, list.getAdapter().getItemCount());
        int inSum = 0, outSum = 0;
        for (int k = 1; k <= 12; k++) {
            // Example: for year y, month m gives 150 in and 60 out; in January, py is y - 1 and
            // that year's month 12 gives 200 in and 7 out.
            int in = (year == y && k == m ? 150 : 0) + (year == py && k == pm ? 200 : 0);
            int out = (year == y && k == m ? 60 : 0) + (year == py && k == pm ? 7 : 0);
            inSum += in;
            outSum += out;
            View r = row(list, k - 1);
            // Each row reads "k月 in out + diff"; in these data every month's difference is zero or
            // positive.
            assertEquals(k + "月 " + in + " " + out + " + " + (in - out), text(r, R.id.tv_month_year_item)
                    + " " + text(r, R.id.tv_in_year_item) + " " + text(r, R.id.tv_out_year_item)
                    + " " + text(r, R.id.tv_diff_year_item));
            // A year with no records has no line data, so the line values are checked only when it
            // is there.
            if (lines != null) {
                // Data set 0 holds spending as negative values, set 1 income and set 2 the
                // difference, one entry per month.
                assertEquals(-out, lines.getDataSets().get(0).getEntries().get(k - 1).getY(), 0);
                assertEquals(in, lines.getDataSets().get(1).getEntries().get(k - 1).getY(), 0);
                assertEquals(in - out, lines.getDataSets().get(2).getEntries().get(k - 1).getY(), 0);
            }
        }
        assertEquals(inSum + " " + outSum + " +" + (inSum - outSum), top(main));
        // Links a missing chart to a year with no income; in these data every month with spending
        // also has income.
        assertEquals(inSum == 0, lines == null);
    }

    @Test
    public void yearChartShowsMonthlySumsAndStaysWithin2000To2050() {
        MainActivity main = enter();
        AppDriver.tapDrawer(main, R.string.yearPic);
        assertYear(main, y);
        View pre = main.findViewById(R.id.tv_pre_fraYear), next = main.findViewById(R.id.tv_next_fraYear);
        pre.performClick();
        assertYear(main, y - 1);
        // Starting at y - 1, this loop clicks once for every year down to 2000 inclusive, one
        // click more than reaching 2000 needs, so the page must stop at 2000.
        for (int year = y - 1; year >= 2000; year--) {
            pre.performClick();
        }
        assertYear(main, 2000);
        // Fifty-one clicks from 2000 would reach 2051, so the page must stop at 2050.
        for (int year = 2000; year <= 2050; year++) {
            next.performClick();
        }
        assertYear(main, 2050);
    }
}
