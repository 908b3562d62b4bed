/*
 * Hosts the main screen. A navigation drawer swaps the detail, monthly and yearly fragments into
 * one holder, and lastItem records the page shown; it drives the toolbar title, the highlighted
 * drawer icon and state restore. Backup and restore run on worker threads that write a result code
 * into a shared field, then post message 0 to a main-thread Handler that shows the outcome; after
 * a restore, the detail page is also reloaded. A drawer footer tip compares this month's spending
 * with a budget from settings. Every touch is fed to a gesture detector and to registered
 * listeners.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.ui.fragment.MonthPicFragment;
import com.obmevan.simpleaccountbook.ui.fragment.ShowFragment;
import com.obmevan.simpleaccountbook.ui.fragment.YearPicFragment;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.PathUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.ToastUtil;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class MainActivity extends BaseActivity
        implements Drawer.OnDrawerItemClickListener, GestureDetector.OnGestureListener {
    /**
     * Identifiers given to the drawer items and compared in onItemClick. They are not positions,
     * since the drawer also holds dividers and lists backup before restore.
     */
    private final long SHOW = 1;
    private final long MONTHPIC = 2;
    private final long YEARPIC = 3;
    private final long RESTORE = 4;
    private final long BACKUP = 5;
    private final long SETTINGS = 6;
    private final long ABOUT = 7;
    public Drawer drawer;
    /**
     * Backup date range, with 1-based months. backUp resets it, the dialog's date pickers update
     * it, and BackupRangeTask reads it on a worker thread.
     */
    int year1, year2, month1, month2, day1, day2;
    /**
     * Written by the backup tasks on a worker thread and read by handlerBackup only after their
     * message arrives, so it holds the latest result when shown.
     */
    int backupReturn = DataUtil.FILENOTFOUND;
    /**
     * Set by the restore thread in onActivityResult before it posts to handlerRestore; -1 marks a
     * picked file without the .backup suffix.
     */
    private int restoreReturn = DataUtil.FILENOTFOUND;
    /**
     * The page now shown. It starts at SHOW to match the fragment added in onCreate, and a
     * recreation brings it back with the fragment. Backup, settings and about never change it, so
     * the drawer selection is set back to it after those items; a restore shows SHOW.
     */
    private long lastItem = SHOW;
    /**
     * Package-visible so the backup tasks can post to it. It is created in onCreate with no looper
     * argument, so handleMessage runs on the main thread.
     */
    Handler handlerBackup;
    private Handler handlerRestore;
    private TextView tvTip;
    private long mPressedTime;
    private GestureDetector gestureDetector;
    /**
     * Extra touch observers; dispatchTouchEvent passes every event to each of them.
     */
    private List<MyOnTouchListener> onTouchListeners = new ArrayList<>(10);
    public TextView tvInName, tvOutName, tvInValue, tvOutValue, tvDiffValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        super.toolbar = findViewById(R.id.toolbar);
        // On recreation the saved page is read back before the title is chosen, so the title
        // matches the fragment the fragment manager restores.
        if (savedInstanceState != null)
            lastItem = savedInstanceState.getLong("lastItem", SHOW);
        toolbar.setTitle(lastItem == MONTHPIC ? R.string.monthPic : lastItem == YEARPIC ? R.string.yearPic : R.string.show);
        //顶部TextView
        tvInName = findViewById(R.id.tv_in_name_top);
        tvOutName = findViewById(R.id.tv_out_name_top);
        tvInValue = findViewById(R.id.tv_in_value_top);
        tvOutValue = findViewById(R.id.tv_out_value_top);
        tvDiffValue = findViewById(R.id.tv_diff_value_top);

        // With 0 stored, the first back press is always more than 2000 ms later, so it only shows
        // the exit hint.
        mPressedTime = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        Boolean isFirstRuns = sharedPreferences.getBoolean("isFirstRun", true);
        // The flag defaults to true, so record types are seeded only on a launch with no stored
        // flag. commit writes the flag synchronously before going on.
        if (isFirstRuns) {
            // 首次运行时初始化数据库
            initDatabase();
            sharedPreferences.edit().putBoolean("isFirstRun", false).commit();
        }
        // The footer is inflated before initTip runs because initTip writes into tvTip.
        View footerView = LayoutInflater.from(mContext).inflate(R.layout.drawer_footer, null);
        tvTip = footerView.findViewById(R.id.drawer_tip);
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeader(R.layout.drawer_header)
                .withFooter(footerView)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.show).withIdentifier(SHOW)
                                .withIcon(R.drawable.detail),
                        new PrimaryDrawerItem().withName(R.string.monthPic).withIdentifier(MONTHPIC)
                                .withIcon(R.drawable.month),
                        new PrimaryDrawerItem().withName(R.string.yearPic).withIdentifier(YEARPIC)
                                .withIcon(R.drawable.year),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.backup).withIdentifier(BACKUP)
                                .withIcon(R.drawable.backup),
                        new PrimaryDrawerItem().withName(R.string.restore).withIdentifier(RESTORE)
                                .withIcon(R.drawable.restore),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.settings).withIdentifier(SETTINGS)
                                .withIcon(R.drawable.settings),
                        new PrimaryDrawerItem().withName(R.string.about).withIdentifier(ABOUT)
                                .withIcon(R.drawable.about)
                )
                .withOnDrawerItemClickListener(this)
                .withActionBarDrawerToggle(true)
                .withSavedInstance(savedInstanceState)
                .build();
        // drawer must be built before updateDrawerIcon and displayFragment below, since both call
        // it.
        drawer.setToolbar(this, toolbar, true);
        initTip();
        updateDrawerIcon();
        // Only a fresh start adds the detail page. After recreation the fragment manager restores
        // the fragment that was shown, and adding one here would replace it.
        if (savedInstanceState == null) {
            displayFragment(new ShowFragment(), false);
        }
        gestureDetector = new GestureDetector(this, this);
        handlerBackup = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // Any value other than the three checked constants shows nothing.
                    if (backupReturn == DataUtil.FILENOTFOUND || backupReturn == DataUtil.FILEWRITEERROR) {
                        ToastUtil.showToast(getApplicationContext(), "备份出错！");
                    } else if (backupReturn == DataUtil.FILEWRITEOK) {
                        String folder = SharePreferencesUtilSettings.getValue(mContext, "folder", "SimpleAccountBook");
                        ToastUtil.showToast(getApplicationContext(), "备份成功！备份存放文件夹为sdcard/" + folder);
                    }
                }
            }
        };
        handlerRestore = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Whatever the outcome, the view is reset below to the detail page with a new
                // fragment, so it reloads from the database.
                if (msg.what == 0) {
                    if (restoreReturn == DataUtil.FILENOTFOUND) {
                        ToastUtil.showToast(getApplicationContext(), "备份文件不存在！");
                    } else if (restoreReturn == DataUtil.FILEREADOK) {
                        ToastUtil.showToast(getApplicationContext(), "还原成功！");
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "还原失败！");
                    }
                    //刷新界面
                    toolbar.setTitle(R.string.show);
                    lastItem = SHOW;
                    updateDrawerIcon();
                    // false keeps the drawer from calling onItemClick again for this programmatic
                    // selection.
                    drawer.setSelection(SHOW, false);
                    displayFragment(new ShowFragment(), false);
                }
            }
        };
    }

    //初始化数据库
    private void initDatabase() {
        LitePal.initialize(this);
        LitePal.getDatabase();
        for (int i = 0; i < Data.outs.length; i++) {
            recordTypeDao.addRecordType(Data.outs[i], 1, i + 1);
        }
        for (int i = 0; i < Data.ins.length; i++) {
            recordTypeDao.addRecordType(Data.ins[i], 0, i + 1);
        }
    }

    /**
     * Replaces whatever is in fragment_holder and closes the drawer. isSlide adds the slide
     * animation used for drawer navigation but not for reloads.
     */
    public void displayFragment(Fragment fragment, boolean isSlide) {
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();
        if (isSlide) {
            ft.setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out);
        }
        // commitAllowingStateLoss lets this run even after onSaveInstanceState, such as when a
        // handler message arrives while in the background. The change can then be lost if the
        // activity is recreated.
        ft.replace(R.id.fragment_holder, fragment).commitAllowingStateLoss();
        drawer.closeDrawer();
    }

    /**
     * Resets the three page icons to plain, then swaps in the selected variant for lastItem; for
     * any other value all three stay plain.
     */
    private void updateDrawerIcon() {
        drawer.updateIcon(SHOW, new ImageHolder(R.drawable.detail));
        drawer.updateIcon(MONTHPIC, new ImageHolder(R.drawable.month));
        drawer.updateIcon(YEARPIC, new ImageHolder(R.drawable.year));
        if (lastItem == SHOW) {
            drawer.updateIcon(SHOW, new ImageHolder(R.drawable.detail_selectd));
        } else if (lastItem == MONTHPIC) {
            drawer.updateIcon(MONTHPIC, new ImageHolder(R.drawable.month_selectd));
        } else if (lastItem == YEARPIC) {
            drawer.updateIcon(YEARPIC, new ImageHolder(R.drawable.year_selectd));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets withSavedInstance in onCreate restore the drawer selection, and onCreate the page.
        drawer.saveInstanceState(outState);
        outState.putLong("lastItem", lastItem);
    }

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // Two presses within 2000 ms quit: finish closes the activity and System.exit ends the
        // process. A slower second press only restarts the window.
        if (currentTimeMillis - mPressedTime > 2000) {
            ToastUtil.showToast(this, "再按一次退出程序");
            mPressedTime = currentTimeMillis;
        } else {
            this.finish();
            System.exit(0);
        }
    }

    /**
     * Page items replace the fragment, set lastItem and repaint the icons. The other four items do
     * their action, put the drawer selection back on lastItem and close the drawer themselves.
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem iDrawerItem) {
        if (iDrawerItem.getIdentifier() == SHOW) {
            toolbar.setTitle(R.string.show);
            displayFragment(new ShowFragment(), true);
            lastItem = SHOW;
            updateDrawerIcon();
        } else if (iDrawerItem.getIdentifier() == MONTHPIC) {
            toolbar.setTitle(R.string.monthPic);
            displayFragment(new MonthPicFragment(), true);
            lastItem = MONTHPIC;
            updateDrawerIcon();
        } else if (iDrawerItem.getIdentifier() == YEARPIC) {
            toolbar.setTitle(R.string.yearPic);
            displayFragment(new YearPicFragment(), true);
            lastItem = YEARPIC;
            updateDrawerIcon();
        } else if (iDrawerItem.getIdentifier() == BACKUP) {
            backUp();
            drawer.setSelection(lastItem, false);
            drawer.closeDrawer();
        } else if (iDrawerItem.getIdentifier() == RESTORE) {
            restore();
            drawer.setSelection(lastItem, false);
            drawer.closeDrawer();
        } else if (iDrawerItem.getIdentifier() == SETTINGS) {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            // Request code 2 is matched in onActivityResult to refresh the page once settings
            // return RESULT_OK.
            startActivityForResult(intent, 2);
            drawer.setSelection(lastItem, false);
            drawer.closeDrawer();
        } else if (iDrawerItem.getIdentifier() == ABOUT) {
            Intent intent = new Intent(mContext, AboutActivity.class);
            startActivity(intent);
            drawer.setSelection(lastItem, false);
            drawer.closeDrawer();
        }
        return true;
    }

    /**
     * Sums this month's spending and sets the drawer footer message: over budget, near the
     * threshold, or empty. A budget of 0 or less turns the tip off.
     */
    public void initTip() {
        int threshold;
        int budget = SharePreferencesUtilSettings.getValue(mContext, "budget", 0);
        if (budget > 0) {
            try {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1 to get a 1-based month, the same form
                // the backup range uses.
                int month = calendar.get(Calendar.MONTH) + 1;
                List<Record> records = recordDao.getMonthRecord(year, month);
                double monthValue = 0;
                for (int i = 0; i < records.size(); i++) {
                    Record record = records.get(i);
                    int io = recordTypeDao.getInOrOutByTypeId(record.getTypeId());
                    // Only record types flagged 1, the ones seeded from Data.outs, count as
                    // spending; income is ignored.
                    if (io == 1) {
                        monthValue += record.getValue();
                    }
                }
                // The default threshold is budget minus 500, floored at 0, and a saved threshold
                // setting overrides it. With budget 2000 the default is 1500. Spending 1600 shows
                // 400.0 left, 2100 shows the over-budget text, and 1000 clears the tip.
                threshold = budget > 500 ? budget - 500 : 0;
                threshold = SharePreferencesUtilSettings.getValue(mContext, "threshold", threshold);
                // Spending exactly equal to the budget is not over it; it falls to the next
                // branch, which then reports 0.0 left.
                if (budget < monthValue) {
                    tvTip.setText("本月总支出已超出预算，请理智消费哦~");
                } else if (threshold <= monthValue) {
                    tvTip.setText("本月再支出" + (budget - monthValue) + "元就要超出预算，请节制消费哦~");
                } else {
                    tvTip.setText("");
                }
            } catch (ParseException e) {
                ToastUtil.showToast(mContext, "读取数据出错！");
            }
        } else {
            tvTip.setText("");
        }
    }

    /**
     * Opens the backup dialog with the range reset to 1 January of this year through today. The
     * positive button backs up that range and the negative one backs up everything, each on a new
     * thread; the neutral button just closes.
     */
    private void backUp() {
        Calendar calendar = Calendar.getInstance();
        year1 = year2 = calendar.get(Calendar.YEAR);
        month1 = 1;
        month2 = calendar.get(Calendar.MONTH) + 1;
        day2 = calendar.get(Calendar.DATE);
        day1 = 1;
        MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title("账单备份")
                .customView(R.layout.dialog_backup, false)
                .onPositive((dialog, which) -> {
                    Thread thread = new Thread(new BackupRangeTask(this, this));
                    thread.start();
                })
                .onNegative((dialog, which) -> {
                    Thread thread = new Thread(new BackupAllTask(this, this));
                    thread.start();
                })
                .positiveText("备份指定日期账单")
                .negativeText("备份全部账单")
                .neutralText("取消")
                .show();
        // The custom view exists only after show, so the pickers are looked up afterwards. Their
        // listeners update the fields that BackupRangeTask reads when it runs.
        View customView = materialDialog.getCustomView();
        DatePicker datePickerStart = customView.findViewById(R.id.datePicker_start_backup);
        // DatePicker months are zero-based, so stored months go in with -1 and come back out with
        // +1.
        datePickerStart.init(year1, month1 - 1, day1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                year1 = year;
                month1 = monthOfYear + 1;
                day1 = dayOfMonth;
            }
        });
        DatePicker datePickerEnd = customView.findViewById(R.id.datePicker_end_backup);
        datePickerEnd.init(year2, month2 - 1, day2, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                year2 = year;
                month2 = monthOfYear + 1;
                day2 = dayOfMonth;
            }
        });
    }

    /**
     * Asks for storage access, then opens a system picker for any openable file; the choice
     * returns to onActivityResult under request code 1.
     */
    private void restore() {
        verifyStoragePermissions(this);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1);
    }

    /**
     * Only the write permission is checked, but both permissions are requested together under
     * request code 1. The request is asynchronous, so this returns before the user answers. Any
     * exception is printed and swallowed.
     */
    public static void verifyStoragePermissions(AppCompatActivity activity) {
        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};

        try {
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 carries the restore file and code 2 the return from settings; other codes and non-OK
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    String path = PathUtil.getPath(this, uri);
                    // A URI that PathUtil cannot turn into a path ends the restore here with no
                    // message.
                    if (path != null) {
                        File file = new File(path);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String fileName = file.getName();
                                // The suffix starts at the first dot, so only a name like x.backup
                                // passes. x.2.backup gives .2.backup and a name with no dot gives
                                // an empty suffix, and both are rejected.
                                int dotIndex = fileName.indexOf('.');
                                String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                                if (suffix.equals(".backup")) {
                                    restoreReturn =
                                            DataUtil.restoreDatabase(MainActivity.this, file.toString());
                                    handlerRestore.sendEmptyMessage(0);
                                } else {
                                    // handlerRestore shows the failure toast for any value other
                                    // than FILENOTFOUND and FILEREADOK.
                                    restoreReturn = -1;
                                    handlerRestore.sendEmptyMessage(0);
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Recreates the current page and re-reads the tip so changed settings, such as the
                // budget, take effect.
                if (lastItem == SHOW) {
                    displayFragment(new ShowFragment(), false);
                } else if (lastItem == MONTHPIC) {
                    displayFragment(new MonthPicFragment(), false);
                } else if (lastItem == YEARPIC) {
                    displayFragment(new YearPicFragment(), false);
                }
                initTip();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Minimum travel, in pixels, for a fling to count in onFling.
     */
    private static final float FLING_MIN_DISTANCE = 100;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector and the listeners before normal dispatch. Their
        // return values are ignored, so they observe touches but never consume them.
        gestureDetector.onTouchEvent(ev);
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.remove(listener);
    }

    /**
     * Lets other code receive raw touch events through registerMyOnTouchListener; the returned
     * boolean is not used.
     */
    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev);
    }

    /**
     * Of the gesture callbacks, only onFling acts; these others do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Left, up and down swipes longer than 100 px are claimed without any action. A rightward
     * swipe opens the drawer only if it starts within 30 px of the left edge. For example, 20 to
     * 150 travels 130 and opens it, while 60 to 200 is not an edge swipe and falls through to the
     * vertical checks.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float distance = e1.getX() - e2.getX();
        if (distance > FLING_MIN_DISTANCE) {
            return true;
        }
        // 从屏幕左边缘向右滑动时打开抽屉
        if (e1.getX() < 30 && e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
            drawer.openDrawer();
            return true;
        }
        distance = e1.getY() - e2.getY();
        if (distance > FLING_MIN_DISTANCE) {
            return true;
        }
        return e2.getY() - e1.getY() > FLING_MIN_DISTANCE;
    }
}
