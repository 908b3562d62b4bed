package com.obmevan.simpleaccountbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Drives the app through its screens as a user would, for the job tests.
 */
final class AppDriver {

    private AppDriver() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps the drawer item with the given name, as the drawer itself reports a tap.
     */
    static void tapDrawer(MainActivity main, int nameRes) {
        for (IDrawerItem item : main.drawer.getDrawerItems()) {
            if (item instanceof PrimaryDrawerItem
                    && ((PrimaryDrawerItem) item).getName().getTextRes() == nameRes) {
                main.drawer.setSelection(item.getIdentifier(), true);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + nameRes);
    }

    /**
     * Opens the activity that `from` started last, with the intent it was started with.
     */
    static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Hands the result of a finished activity back to the one that started it for a result.
     */
    static void returnResult(Activity from, Activity finished) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ShadowActivity done = shadowOf(finished);
        shadowOf(from).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
        idle();
    }

    /**
     * Adds a record from the list's FAB: spending or income, the category at that grid position,
     * an amount, a remark and a date, saved from the toolbar menu.
     */
    static AddActivity addRecord(MainActivity main, boolean income, int category, String amount,
                                 String remark, int year, int month, int day, int hour) {
        main.findViewById(R.id.fab).performClick();
        AddActivity add = openStarted(main, AddActivity.class);
        if (income) {
            add.findViewById(R.id.rb_in_actAdd).performClick();
        }
        tapRow(add.findViewById(R.id.rcv_actAdd), category);
        ((EditText) add.findViewById(R.id.et_value_actAdd)).setText(amount);
        ((EditText) add.findViewById(R.id.et_remark_actAdd)).setText(remark);
        setDate(add, year, month, day, hour);
        save(add);
        if (add.isFinishing()) {
            returnResult(main, add);
        }
        return add;
    }

    /**
     * Sets the record's date and time through AddActivity's two dialogs (month 1 to 12).
     */
    static void setDate(AddActivity add, int year, int month, int day, int hour) {
        add.findViewById(R.id.tv_date_actAdd).performClick();
        MaterialDialog dateDialog = latestDialog();
        ((DatePicker) dateDialog.getCustomView().findViewById(R.id.datePicker_calendar))
                .updateDate(year, month - 1, day);
        positive(dateDialog);
        add.findViewById(R.id.tv_time_actAdd).performClick();
        MaterialDialog timeDialog = latestDialog();
        TimePicker timePicker = timeDialog.getCustomView().findViewById(R.id.timePicker);
        timePicker.setHour(hour);
        timePicker.setMinute(0);
        positive(timeDialog);
    }

    /**
     * Taps the save item of AddActivity's toolbar menu.
     */
    static void save(AddActivity add) {
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        idle();
    }

    static void tapRow(RecyclerView list, int position) {
        rowView(list, position).performClick();
    }

    static void longPressRow(RecyclerView list, int position) {
        rowView(list, position).performLongClick();
        idle();
    }

    /**
     * The row at that position, laid out so that it exists.
     */
    static View rowView(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static MaterialDialog latestDialog() {
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void positive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    static void negative(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work done on the app's own threads.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
