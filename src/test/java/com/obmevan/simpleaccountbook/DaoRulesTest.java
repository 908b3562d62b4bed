/*
 * Robolectric tests that call RecordDao and RecordTypeDao directly and check the rules the screens
 * depend on: a date range that includes both its ends, soft deletion and recovery of types,
 * renumbering by sort, and a restore that skips what is already stored. Each test calls
 * AppDriver.start() before using the DAOs, and one test also counts the add screen's category grid
 * to see each rule's effect on the screen.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The DAO rules the jobs rest on, called as the screens and DataUtil call them.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own pair of DAO
     * objects.
     */
    private final RecordDao records = new RecordDao();
    private final RecordTypeDao types = new RecordTypeDao();

    private static Record record(int typeId, double value, long time, String remark) {
        Record r = new Record();
        r.setTypeId(typeId);
        r.setValue(value);
        r.setTime(time);
        r.setRemark(remark);
        return r;
    }

    /**
     * clear() drops the current time, so every field not set here, milliseconds included, starts
     * at zero; ms is added afterward because the six-argument set has no millisecond field, and
     * month is 1-based like the app's.
     */
    private static long millis(int year, int month, int day, int h, int m, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, h, m, s);
        return c.getTimeInMillis() + ms;
    }

    @Test
    public void rangeIncludesItsFirstAndLastDay() throws Exception {
        AppDriver.start();
        long first = millis(2024, 2, 1, 0, 0, 0, 0);
        long last = millis(2024, 2, 29, 23, 59, 59, 999);
        // One millisecond on either side of the month must stay out, while the month's first and
        // last instants must be found.
        for (long t : new long[]{first - 1, first, last, last + 1}) {
            record(1, 1, t, "r").save();
        }
        // As ShowFragment asks for a month: day 1 to its last day.
        List<Long> found = new ArrayList<>();
        for (Record r : records.getRecord(2024, 2, 1, 2024, 2, 29)) {
            found.add(r.getTime());
        }
        // The results are sorted so only the set of times is checked, not the order getRecord
        // returns them in.
        Collections.sort(found);
        assertEquals(Arrays.asList(first, last), found);
    }

    /**
     * Counts the cells of the add screen's category grid by opening AddActivity from the fab; each
     * call opens a new one and none is closed.
     */
    private static int shownTypes(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        AddActivity add = AppDriver.openStarted(main, AddActivity.class);
        return ((RecyclerView) add.findViewById(R.id.rcv_actAdd)).getAdapter().getItemCount();
    }

    @Test
    public void deletedTypeIsKeptHiddenAndRecoverable() throws Exception {
        MainActivity main = AppDriver.start();
        RecordType second = types.getAllRecordType().get(1);
        int all = types.getAllRecordType().size();
        // Spending grid: the live spending types and the "add" cell.
        assertEquals(Data.outs.length + 1, shownTypes(main));

        // Deleting only sets the isDel mark: the type list keeps its size and the name still
        // resolves, while the grid loses one cell.
        types.deleteRecordType(second.getId());
        assertEquals(all, types.getAllRecordType().size());
        assertEquals(1, types.getAllRecordType().get(1).getIsDel());
        assertEquals(second.getName(), types.getNameByTypeId(second.getId()));
        assertEquals(Data.outs.length, shownTypes(main));

        // Recovering clears the mark and sets the given ranking, here 7, and the grid regains its
        // cell.
        types.recoverRecordType(second.getId(), 7);
        RecordType back = types.getAllRecordType().get(1);
        assertEquals(0, back.getIsDel());
        assertEquals(7, back.getRanking());
        assertEquals(Data.outs.length + 1, shownTypes(main));
    }

    @Test
    public void sortRenumbersTheListInItsOrder() throws Exception {
        AppDriver.start();
        List<RecordType> outs = new ArrayList<>();
        for (RecordType t : types.getAllRecordType()) {
            // inOrOut 1 marks spending types, as the restore test below also sets.
            if (t.getInOrOut() == 1) outs.add(t);
        }
        Collections.reverse(outs);
        // The reversed list is passed in; each type must get its 1-based place in that list as its
        // ranking, read back from the database by id.
        types.SortAndUpdateAllRecordType(outs);
        List<Integer> rankings = new ArrayList<>();
        for (RecordType t : outs) {
            rankings.add(LitePal.find(RecordType.class, t.getId()).getRanking());
        }
        List<Integer> expected = new ArrayList<>();
        for (int i = 1; i <= outs.size(); i++) expected.add(i);
        assertEquals(expected, rankings);
    }

    @Test
    public void restoreAddsWhatIsMissingAndSkipsWhatIsStored() throws Exception {
        AppDriver.start();
        int before = types.getAllRecordType().size();
        RecordType stored = new RecordType();
        stored.setName(Data.outs[0]);
        stored.setInOrOut(1);
        RecordType otherSide = new RecordType();
        otherSide.setName(Data.outs[0]);
        otherSide.setInOrOut(0);
        // The spending-side name is already stored and is skipped; the income-side copy is new and
        // is appended, so exactly one type is added, at index before.
        types.restore(Arrays.asList(stored, otherSide));
        assertEquals(before + 1, types.getAllRecordType().size());
        assertEquals(0, types.getAllRecordType().get(before).getInOrOut());

        // One stored record that matches the first two backups in type, value, time and remark.
        record(1, 5, 1000, "a").save();
        for (int i = 0; i < 2; i++) {
            records.restore(Arrays.asList(record(1, 5, 1000, "a"), record(1, 5, 1000, "a"),
                    record(1, 6, 1000, "a")));
        }
        // The stored "a" answers for one of the two backed-up ones; a second restore adds nothing.
        assertEquals(3, records.getAllRecord().size());
    }
}
