/*
 * Tests backup and restore through MainActivity's drawer. It adds records with AppDriver, writes
 * backups to external storage and reads the files back to check their layout. Then it clears the
 * database and restores from a file Uri, an external-storage document and a content Uri. The work
 * runs on the app's own threads, so each step waits for the toast that ends it. A file holds the
 * types joined by ###, then @@@, then the records joined by ###, with each entry's fields joined
 * by &&&.
 */
package com.obmevan.simpleaccountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.ui.acitvity.MainActivity;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Backup and restore, from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * The number of seeded default types: 10 spending plus 6 income, 16 in all.
     */
    static final int TYPES = Data.outs.length + Data.ins.length;

    @Test
    public void backupAllWritesEveryTypeAndRecordAndRangeOnlyThePickedOnes() throws Exception {
        MainActivity main = AppDriver.start();
        AppDriver.addRecord(main, false, 0, "12.5", "早餐", 2021, 3, 5, 8);
        AppDriver.addRecord(main, true, 1, "800", "年终", 2021, 7, 10, 9);

        // The negative button backs up everything; the positive one uses the dialog's date range,
        // as the second half shows.
        backUp(backupDialog(main), DialogAction.NEGATIVE);
        assertEquals("备份成功！备份存放文件夹为sdcard/SimpleAccountBook", AppDriver.toast());
        // only() also checks that the twelve-digit name is the single match in the folder.
        String[] parts = read(only("SimpleAccountBook", "SimpleAccountBook_\\d{12}\\.backup")).split("@@@");
        String[] types = parts[0].split("###");
        assertEquals(TYPES, types.length);
        // A type is written as name, inOrOut, ranking and isDel: the first spending default has
        // ranking 1, and the last income default 其他 has inOrOut 0 and ranking 6.
        assertEquals("餐饮&&&1&&&1&&&0", types[0]);
        assertEquals("其他&&&0&&&6&&&0", types[TYPES - 1]);
        String[] records = parts[1].split("###");
        assertEquals(2, records.length);
        // A record is written as type id, value, time and remark; the value prints as a double, so
        // 800 appears as 800.0.
        assertTrue(records[0], records[0].matches("1&&&12\\.5&&&\\d+&&&早餐"));
        // Income grid position 1 is the second income default, whose id is outs.length + 2 = 12
        // because the ids follow the seeding order.
        assertTrue(records[1], records[1].matches((Data.outs.length + 2) + "&&&800\\.0&&&\\d+&&&年终"));

        // The folder named in the settings; only July 2021.
        SharePreferencesUtilSettings.putValue(main, "folder", "Bills");
        // DatePicker months are 0-based, so 6 is July; the file name shows the range 1-based as
        // 2021-7-1.
        MaterialDialog dialog = backupDialog(main);
        ((DatePicker) dialog.findViewById(R.id.datePicker_start_backup)).updateDate(2021, 6, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker_end_backup)).updateDate(2021, 6, 31);
        backUp(dialog, DialogAction.POSITIVE);
        assertEquals("备份成功！备份存放文件夹为sdcard/Bills", AppDriver.toast());
        parts = read(only("Bills", "SimpleAccountBook_2021-7-1_2021-7-31_\\d{12}\\.backup")).split("@@@");
        assertEquals(TYPES, parts[0].split("###").length);
        // Only the July income record is in range, but every type is still written.
        assertTrue(parts[1], parts[1].matches("\\d+&&&800\\.0&&&\\d+&&&年终"));
    }

    @Test
    public void restoreBringsBackTypesAndRecordsWithoutDoubling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppDriver.start();
        // This user category comes after the defaults, at id TYPES + 1, and the second record
        // below is saved with it.
        new RecordTypeDao().addRecordType("宠物", 1, Data.outs.length + 1);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        AppDriver.addRecord(main, false, 0, "12.5", "早餐", year, month, 2, 8);
        AppDriver.addRecord(main, false, Data.outs.length, "30", "猫粮", year, month, 3, 9);
        backUp(backupDialog(main), DialogAction.NEGATIVE);
        File file = only("SimpleAccountBook", "SimpleAccountBook_\\d{12}\\.backup");
        // A range with no records: the categories, "@@@", then nothing.
        MaterialDialog dialog = backupDialog(main);
        ((DatePicker) dialog.findViewById(R.id.datePicker_start_backup)).updateDate(2021, 6, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker_end_backup)).updateDate(2021, 6, 31);
        backUp(dialog, DialogAction.POSITIVE);
        // The empty-range backup holds only the types, so restoring it adds types but no records.
        File empty = only("SimpleAccountBook", ".*_2021-7-31_.*");

        // The app's data cleared, as by a reinstall; then the user adds a category of their own,
        // which takes the id the backup's own category had.
        LitePal.getDatabase().close();
        // The database file is closed before it is deleted, and the "share" preferences are
        // cleared as well, since a reinstall would keep neither.
        app.deleteDatabase("litepal.db");
        app.getSharedPreferences("share", 0).edit().clear().commit();
        main = AppDriver.start();
        // 旅行 now takes id TYPES + 1, the id that 宠物 had in the backup.
        new RecordTypeDao().addRecordType("旅行", 1, Data.outs.length + 1);
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);

        restore(main, Uri.fromFile(empty));
        assertEquals("还原成功！", AppDriver.toast());
        // The count is the defaults, 旅行, and 宠物 from the backup; the defaults match by name and
        // inOrOut, so they are not added again.
        assertEquals(TYPES + 2, LitePal.findAll(RecordType.class).size());
        // A restore replaces the list page with a new fragment; page is reassigned inside the
        // call, ready for the next check.
        assertNotSame(page, page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder));

        // A record's type id is read as a position in the backup's type list, so 猫粮 lands on 宠物
        // even though its old id now belongs to 旅行.
        restore(main, Uri.fromFile(file));
        assertEquals("还原成功！", AppDriver.toast());
        assertRestored(main);
        Fragment reloaded = main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        assertNotSame(page, reloaded);
        // Both records are dated in the current month, which the reloaded page shows.
        assertEquals(2, ((RecyclerView) reloaded.getView().findViewById(R.id.rcv_fraShow))
                .getAdapter().getItemCount());

        // Again, as a document of the external-storage provider: nothing doubled.
        String relative = "SimpleAccountBook/" + file.getName();
        // primary%3A is the encoded "primary:" prefix, which PathUtil maps to this path under the
        // external storage directory, so the same file is restored a second time.
        restore(main, Uri.parse("content://com.android.externalstorage.documents/document/primary%3A"
                + Uri.encode(relative)));
        assertEquals("还原成功！", AppDriver.toast());
        // The counts are unchanged because RecordDao.restore skips records whose type, value, time
        // and remark all match.
        assertRestored(main);
    }

    @Test
    public void restoreMapsContentDataColumnAndRejectsOtherFiles() throws Exception {
        MainActivity main = AppDriver.start();
        // The provider answers any query with one row whose _data column names a missing file.
        Robolectric.setupContentProvider(DataProvider.class, "bills.test");
        restore(main, Uri.parse("content://bills.test/doc/7"));
        assertEquals("备份文件不存在！", AppDriver.toast());

        restore(main, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a.txt")));
        assertEquals("还原失败！", AppDriver.toast());
        // A file with one type but no @@@ separator is rejected.
        File bare = new File(Environment.getExternalStorageDirectory(), "bare.backup");
        Files.write(bare.toPath(), "宠物&&&1&&&9&&&0".getBytes("UTF-8"));
        restore(main, Uri.fromFile(bare));
        assertEquals("还原失败！", AppDriver.toast());

        // A document on another volume maps to no path: no toast, the page stays.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        // 1A2B is not the primary volume, so PathUtil returns null and nothing is shown or
        // reloaded.
        restore(main, Uri.parse("content://com.android.externalstorage.documents/document/1A2B%3Aa.backup"));
        assertNull(AppDriver.toast());
        assertEquals(page, main.getSupportFragmentManager().findFragmentById(R.id.fragment_holder));
    }

    private static void assertRestored(MainActivity main) {
        assertEquals(TYPES + 2, LitePal.findAll(RecordType.class).size());
        Map<String, String> typeOf = new HashMap<>();
        for (Record r : LitePal.findAll(Record.class)) {
            // Maps each remark to its type's name so that the check does not depend on ids.
            typeOf.put(r.getRemark(), new RecordTypeDao().getNameByTypeId(r.getTypeId()));
        }
        assertEquals(Map.of("早餐", "餐饮", "猫粮", "宠物"), typeOf);
        assertEquals(2, LitePal.findAll(Record.class).size());
    }

    private static MaterialDialog backupDialog(MainActivity main) {
        AppDriver.tapDrawer(main, R.string.backup);
        return AppDriver.latestDialog();
    }

    private static void backUp(MaterialDialog dialog, DialogAction button) throws InterruptedException {
        // The reset makes the wait below see only the toast that this click produces.
        ShadowToast.reset();
        dialog.getActionButton(button).performClick();
        // idleUntil polls at most 500 times at 10 ms, about five seconds, while the backup runs on
        // the app's thread.
        AppDriver.idleUntil(() -> AppDriver.toast() != null);
    }

    /**
     * Hands the picker's result back to MainActivity and waits for the toast.
     */
    private static void restore(MainActivity main, Uri uri) throws InterruptedException {
        AppDriver.tapDrawer(main, R.string.restore);
        // The drawer item starts a picker for a result, and the test answers it in place of a real
        // file chooser.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        ShadowToast.reset();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.idleUntil(() -> AppDriver.toast() != null);
    }

    private static File only(String folder, String name) {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder)
                .listFiles((dir, n) -> n.matches(name));
        // Fails when the folder is missing, because listFiles then gives null, or when it holds
        // more than one matching file.
        assertEquals(1, files == null ? 0 : files.length);
        return files[0];
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * A provider whose row has a _data column naming a backup that is not there.
     */
    public static class DataProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{Environment.getExternalStorageDirectory() + "/gone.backup"});
            return cursor;
        }

        /**
         * The test never reaches the provider's other methods, which return neutral values.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
