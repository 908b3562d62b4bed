/*
 * Types into AddActivity's amount field to check EditTextUtil's digit limits, its comma grouping,
 * the clear button's visibility and that the saved value has no commas. Then it steps
 * ShowFragment's month pages to check that each month ends on its last day, leap days included.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/**
 * EditTextUtil through AddActivity's amount field, TimeUtil and the day bounds through
 * ShowFragment's month range.
 */
@RunWith(RobolectricTestRunner.class)
public class AmountAndRangeTest {

    /**
     * Appends one character at a time so that the watcher runs after each key, as it does when
     * typing; setting the whole string would be formatted in a single pass.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    @Test
    public void amountFieldLimitsDigitsShowsCommasAndSavesWithout() {
        MainActivity main = AppDriver.start();
        main.findViewById(R.id.fab).performClick();
        AddActivity add = AppDriver.openStarted(main, AddActivity.class);
        EditText value = add.findViewById(R.id.et_value_actAdd);
        View clear = add.findViewById(R.id.iv_valueClear_actAdd);
        assertEquals(View.INVISIBLE, clear.getVisibility());

        // The field keeps nine whole digits, so the trailing 0 is dropped and 123456789 is grouped
        // as 123,456,789.
        type(value, "1234567890");
        assertEquals("123,456,789", value.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        value.getText().delete(0, value.length());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // format removes any further point from the decimal part, so "1.2." ends as "1.2".
        type(value, "1.2.");
        assertEquals("1.2", value.getText().toString());
        value.getText().delete(0, value.length());

        // Two decimals are kept, so the final 1 is dropped; the saved value below shows the commas
        // are not part of the stored number.
        type(value, "1234567.891");
        assertEquals("1,234,567.89", value.getText().toString());
        AppDriver.save(add);
        assertEquals(1234567.89, LitePal.findLast(Record.class).getValue(), 0);
    }

    /** Steps the list page from the month it shows to the given one with its own buttons. */
    private static void goTo(MainActivity main, int year, int month) {
        String[] shown = ((TextView) main.findViewById(R.id.tv_date_start_fraShow)).getText()
                .toString().split("-");
        // Months between the shown page and the target: going from 2024-05 to 2028-02 gives 4*12 +
        // 2 - 5 = 45 clicks on next.
        int steps = (year - Integer.parseInt(shown[0])) * 12 + month - Integer.parseInt(shown[1]);
        View button = main.findViewById(steps > 0 ? R.id.tv_next_fraShow : R.id.tv_pre_fraShow);
        for (int i = 0; i < Math.abs(steps); i++) {
            button.performClick();
        }
    }

    private static String end(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_date_end_fraShow)).getText().toString();
    }

    private static int shown(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.rcv_fraShow)).getAdapter().getItemCount();
    }

    @Test
    public void monthRangeEndsOnItsLastDayIncludingLeapDays() {
        MainActivity main = AppDriver.start();
        goTo(main, 2028, 2);
        assertEquals("2028-02-29", end(main));
        // A record at 23:00 on the leap day is in February, not in March.
        AppDriver.addRecord(main, false, 0, "8", "r", 2028, 2, 29, 23);
        // The record shows on February's page, and the next page, March 2028, shows none, so the
        // leap day's stop bound did not spill over.
        assertEquals(1, shown(main));
        main.findViewById(R.id.tv_next_fraShow).performClick();
        assertEquals(0, shown(main));

        goTo(main, 2027, 2);
        assertEquals("2027-02-28", end(main));
        // 2000 is divisible by 400, so it is a leap year despite the century rule.
        goTo(main, 2000, 2);
        assertEquals("2000-02-29", end(main));
    }
}
