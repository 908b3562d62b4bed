/*
 * Manages expense categories through SortActivity, which is reached from the last cell of
 * AddActivity's category grid. Names are added through the toolbar's add action and a duplicate is
 * refused. A row is renamed from its edit icon, and a drag stores the new order as rankings. A
 * swipe removes a row with a snackbar offering undo. When that snackbar times out, the category is
 * only flagged (isDel 1), and records keep its id. On return, AddActivity's grid lists the same
 * categories as the manager. Re-adding a deleted name brings it back at the end. The
 * ItemTouchHelper callback is reached by reflection so that drags and swipes can be driven
 * directly.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.SortActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

/**
 * Category management from AddActivity's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class SortTest {

    /**
     * Reads each row's name in adapter order through AppDriver.rowView, so the lists can be
     * compared against expected orders.
     */
    private static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) AppDriver.rowView(list, i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static void enter(String name) {
        MaterialDialog dialog = AppDriver.latestDialog();
        dialog.getInputEditText().setText(name);
        AppDriver.positive(dialog);
    }

    private static void addType(SortActivity sort, String name) {
        ((Toolbar) sort.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add, 0);
        enter(name);
    }

    private static SortActivity openSort(AddActivity add) {
        RecyclerView grid = add.findViewById(R.id.rcv_actAdd);
        // The grid's last cell is not a category but the entry to the category manager, which is
        // why the grid comparisons below drop it.
        AppDriver.tapRow(grid, grid.getAdapter().getItemCount() - 1);
        return AppDriver.openStarted(add, SortActivity.class);
    }

    private static RecordType type(String name) {
        // Takes the first row with that name; List.get throws if no row has it.
        return LitePal.where("name = ?", name).find(RecordType.class).get(0);
    }

    @Test
    public void categoriesAreAddedRenamedMovedAndDeleted() throws Exception {
        MainActivity main = AppDriver.start();
        Calendar now = Calendar.getInstance();
        // A single record of this month in category row 2, which is 购物; it is checked later to
        // keep 购物's id after that category is deleted.
        AppDriver.addRecord(main, false, 2, "30", "", now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, 1, 9);
        main.findViewById(R.id.fab).performClick();
        AddActivity add = AppDriver.openStarted(main, AddActivity.class);
        RecyclerView grid = add.findViewById(R.id.rcv_actAdd);
        SortActivity sort = openSort(add);
        RecyclerView list = sort.findViewById(R.id.rcv_actSort);

        addType(sort, "新类");
        assertEquals("添加成功！", AppDriver.toast());
        // The same name a second time is refused with the duplicate toast.
        addType(sort, "新类");
        assertEquals("已有该账单类型！", AppDriver.toast());
        // Renames row 0 to 早餐 through the row's edit icon and the input dialog it opens.
        AppDriver.rowView(list, 0).findViewById(R.id.img_edit_item).performClick();
        enter("早餐");

        // Drag row 0 onto row 1 and release, as the ItemTouchHelper does.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback touch = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        touch.onMove(list, held, list.findViewHolderForAdapterPosition(1));
        // clearView, the release of the drag, is what stores the new order: 早餐 is now the second
        // row and has ranking 2.
        touch.clearView(list, held);
        assertEquals(2, type("早餐").getRanking());

        // Swipe 购物 away and undo.
        held = list.findViewHolderForAdapterPosition(2);
        touch.onSwiped(held, ItemTouchHelper.LEFT);
        touch.clearView(list, held);
        // Lets the snackbar show before its undo action is tapped.
        AppDriver.idle();
        sort.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        List<String> shown = names(list, R.id.tv_type_name_item);
        // Undo puts 购物 back at row 2, where it was swiped from.
        assertEquals(Arrays.asList("交通", "早餐", "购物", "日用"), shown.subList(0, 4));

        // Swipe it away again and let the snackbar time out.
        held = list.findViewHolderForAdapterPosition(2);
        touch.onSwiped(held, ItemTouchHelper.LEFT);
        touch.clearView(list, held);
        // Ten seconds outlasts the snackbar, so the deletion is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The category row is kept and flagged, and the record still holds its id.
        assertEquals(1, type("购物").getIsDel());
        Record record = LitePal.findAll(Record.class).get(0);
        assertEquals(type("购物").getId(), record.getTypeId());

        // The order the grid and the manager are both expected to show once 购物 is gone, with 新类
        // last.
        List<String> expected = Arrays.asList("交通", "早餐", "日用", "住房", "通讯", "娱乐", "医疗",
                "教育", "其他", "新类");
        sort.onBackPressed();
        // Passing the result back makes AddActivity reload its grid.
        AppDriver.returnResult(add, sort);
        List<String> cells = names(grid, R.id.tv_tname_item);
        assertEquals(expected, cells.subList(0, cells.size() - 1));

        sort = openSort(add);
        list = sort.findViewById(R.id.rcv_actSort);
        assertEquals(expected, names(list, R.id.tv_type_name_item));
        // Adding a deleted category's name again succeeds instead of being refused as a duplicate,
        // and 购物 reads isDel 0.
        addType(sort, "购物");
        assertEquals("添加成功！", AppDriver.toast());
        assertEquals(0, type("购物").getIsDel());
        sort.onBackPressed();
        AppDriver.returnResult(add, sort);
        // Index 10 follows the ten others, so the re-added category comes back at the end.
        assertEquals("购物", names(grid, R.id.tv_tname_item).get(10));

        // Two swipes in a row, the second undone after the first is done: it comes back last.
        sort = openSort(add);
        list = sort.findViewById(R.id.rcv_actSort);
        // The reopened activity has its own helper, so its callback is read again.
        touch = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        // Row 0 is 交通 and row 9 is 购物 once 交通 has gone, because the list has shifted up by one.
        for (int row : new int[]{0, 9}) {
            held = list.getChildViewHolder(AppDriver.rowView(list, row));
            touch.onSwiped(held, ItemTouchHelper.LEFT);
            touch.clearView(list, held);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Undo after the second swipe restores only 购物; 交通's deletion is already stored with isDel
        // 1.
        sort.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(1, type("交通").getIsDel());
        shown = names(list, R.id.tv_type_name_item);
        // 早餐 moves to the top, and 购物 returns as row 9, the last of the ten rows.
        assertEquals(Arrays.asList("早餐", "购物"), Arrays.asList(shown.get(0), shown.get(9)));
    }
}
