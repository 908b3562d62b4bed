/*
 * Shows account records for a date range in a list, filtered by tab into all, outgoing or
 * incoming, and keeps the main activity's totals in step with them. onViewCreated sets the range
 * to the current month and builds the tabs and buttons. initRecycleView then loads and sorts the
 * records, refreshTop sums them into the header, and refreshMes builds a fresh adapter over the
 * filtered list. The records and showRecords lists are shared by the delete, edit and
 * activity-result handlers. A long press enters a selection mode shown by the bottom bar, which
 * exitInLongClick and the back key leave.
 */
package com.obmevan.simpleaccountbook.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.other.ScrollAwareFABBehavior;
import com.obmevan.simpleaccountbook.ui.acitvity.AddActivity;
import com.obmevan.simpleaccountbook.ui.adapter.RecordShowAdapter;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.TimeUtil;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

public class ShowFragment extends BaseFragment implements RecordShowAdapter.OnItemClickListener, RecordShowAdapter.OnItemLongClickListener {

    /**
     * Every record in the current date range, newest first; it is reloaded from RecordDao by each
     * initRecycleView call and is the basis of the header totals.
     */
    private List<Record> records = new ArrayList<>();
    RecordShowAdapter recordShowAdapter;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rcv;
    private TabLayout tabLayout;
    private Button selectAll;
    private Button btnDelete;
    private Button btnEdit;
    /**
     * For tab 0 this is the same list object as records, not a copy, so removing from one removes
     * from the other.
     */
    List<Record> showRecords = new ArrayList<>();//需要展示的记录

    TextView tvDate1;
    TextView tvDate2;
    /**
     * Start date of the range; month is 1-based (1..12), as the date strings and the DatePicker
     * offset expect.
     */
    int year1, month1, day1;
    /**
     * End date of the range; month2 also indexes the Data day tables as month2 - 1, so it must
     * stay within 1..12.
     */
    int year2, month2, day2;

    private boolean settingsRMB;//设置中是否标人民币单位的符号

    private TextView tvPre;
    private TextView tvNext;

    private LinearLayout bottomDialog;
    private TextView selectNum;
    private FloatingActionButton fBtnAdd;
    private int tabIndex;//0全部，1支出，2收入

    RecordDao recordDao;
    TextView tvNothing;
    private RecordTypeDao recordTypeDao;
    /**
     * Position in showRecords of the row the edit button opens; set by taps and long presses and
     * read again in onActivityResult for request code 1.
     */
    private int editIndex; //要编辑的下标

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNothing = view.findViewById(R.id.nothing_fraShow);
        tabLayout = view.findViewById(R.id.tl_tab_fraShow);
        tvPre = view.findViewById(R.id.tv_pre_fraShow);
        tvNext = view.findViewById(R.id.tv_next_fraShow);
        tvDate1 = view.findViewById(R.id.tv_date_start_fraShow);
        tvDate2 = view.findViewById(R.id.tv_date_end_fraShow);
        fBtnAdd = view.findViewById(R.id.fab);
        bottomDialog = view.findViewById(R.id.bottom_dialog);
        selectAll = view.findViewById(R.id.select_all);
        btnDelete = view.findViewById(R.id.btn_delete);
        btnEdit = view.findViewById(R.id.btn_edit);
        selectNum = view.findViewById(R.id.tv_select_num);
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout_fraShow);
        rcv = view.findViewById(R.id.rcv_fraShow);


        recordDao = new RecordDao();
        recordTypeDao = new RecordTypeDao();
        tabIndex = 0;//0全部，1支出，2收入
        // Read once per view creation, so a change to the setting shows only after the view is
        // rebuilt.
        settingsRMB = SharePreferencesUtilSettings.getValue(mContext, "rmb", false);

        // Must run before initRecycleView, because the query there reads the year, month and day
        // fields set here.
        initDate(true);
        initTabLayout();
        initButton();
        try {
            initRecycleView();
        } catch (ParseException e) {
            ToastUtil.showToast(mContext, "数据读取出错！");
        }
    }

    private void initTabLayout() {
        String[] mTitles = new String[]{"全部", "支出", "收入"};
        for (int i = 0; i < mTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(mTitles[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//tab切换
                // Tab positions match the filter codes refreshMes uses: 0 all, 1 outgoing, 2
                // incoming.
                tabIndex = tab.getPosition();//0全部，1支出，2收入
                refreshMes();
                // refreshMes has just replaced the adapter, so selection mode is put back on the
                // new one if the bottom bar is still shown.
                resetInLongClick();
                if (fBtnAdd.getVisibility() == View.INVISIBLE) {//切换tab时重置fab可见性
                    ScrollAwareFABBehavior.show(fBtnAdd);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    void initRecycleView() throws ParseException {
        // The query reruns on every call, so date changes, pull-to-refresh and returns from
        // AddActivity all go through here to see fresh data.
        records = recordDao.getRecord(year1, month1, day1, year2, month2, day2);

        tvNothing.setVisibility(View.GONE);
        if (records.size() == 0) {
            tvNothing.setVisibility(View.VISIBLE);
        }
        //重新排序，按时间戳从大到小
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(final Record object1, final Record object2) {
                // Arguments are swapped so larger timestamps sort first; Long.compare avoids the
                // overflow that subtracting two longs could cause.
                return Long.compare(object2.getTime(), object1.getTime());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rcv.setLayoutManager(linearLayoutManager);
        // This method runs again after every reload, so without clearing, each call would stack
        // one more listener on the view.
        rcv.clearOnScrollListeners();//只保留一个滚动监听
        rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The 5-pixel band on either side ignores small scroll jitter; a scroll of dy 3
                // changes nothing, while dy 12 with the button shown hides it.
                if (dy > 5 && fBtnAdd.getVisibility() == View.VISIBLE) {//向下滑动并且fab在显示状态
                    ScrollAwareFABBehavior.hide(fBtnAdd);
                } else if (dy < -5 && fBtnAdd.getVisibility() == View.INVISIBLE) {//向上滑动并且fab在不显示状态
                    ScrollAwareFABBehavior.show(fBtnAdd);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {//下拉刷新
            @Override
            public void onRefresh() {
                // The reload is posted 1000 ms later on a new Handler, so the refresh spinner
                // stays up about a second before the list is rebuilt and selection mode is left.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);//取消刷新状态
                        try {
                            initRecycleView();
                        } catch (ParseException e) {
                            ToastUtil.showToast(mContext, "数据读取出错！");
                        }
                        if (showRecords.size() == 0)
                            tvNothing.setVisibility(View.VISIBLE);
                        mainActivity.initTip();
                        exitInLongClick();
                    }
                }, 1000);
            }
        });

        // Totals come from all records in the range, then the list is filtered for the current
        // tab, so the header does not change when the tab changes.
        refreshTop();
        refreshMes();
    }

    @Override
    public void onItemClick(View view, int index, int sum) {
        //不在长按模式
        if (!recordShowAdapter.isInLongClick()) {
            // Outside selection mode a tap does nothing here.
            return;
        }
        selectNum.setText("" + sum);
        editIndex = index;
        // Edit needs exactly one selected row, because it opens one record at editIndex; with 0 or
        // 2 and more selected it is greyed out and disabled.
        if (sum == 1) {
            btnEdit.setEnabled(true);
            btnEdit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            btnEdit.setEnabled(false);
            btnEdit.setBackgroundColor(getResources().getColor(R.color.myGary));
        }
    }

    @Override
    public void onItemLongClick(View view, int index) {
        // Entering selection mode: the bottom bar replaces the add button, and the pressed row
        // counts as the one selection.
        bottomDialog.setVisibility(View.VISIBLE);
        fBtnAdd.setVisibility(View.GONE);
        selectNum.setText("1");
        editIndex = index;
        btnEdit.setEnabled(true);
        btnEdit.setBackgroundColor(getResources().getColor(R.color.colorPrimary));//设置编辑按钮为可点击状态
    }

    final void refreshTop() {
        mainActivity.tvOutName.setText("支出");
        mainActivity.tvInName.setText("收入");
        double outSum = 0;
        double inSum = 0;
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            // A type marked 1 counts as outgoing; any other value, including 0, is added to
            // income.
            if (recordTypeDao.getInOrOutByTypeId(record.getTypeId()) == 1) {
                outSum += record.getValue();
            } else {
                inSum += record.getValue();
            }
        }
        //标注“¥”
        mainActivity.tvInValue.setText((settingsRMB ? "¥" : "") + DataUtil.getMoneyDecimal(inSum));
        mainActivity.tvOutValue.setText((settingsRMB ? "¥" : "") + DataUtil.getMoneyDecimal(outSum));

        // The sign is written by hand and the amount passed as an absolute value: income 100 and
        // outgoing 150 give diff -50, shown as "-" plus the formatted 50, with "¥" after the sign
        // when the setting is on.
        double diff = inSum - outSum;
        if (diff < 0) {
            mainActivity.tvDiffValue.setText((settingsRMB ? "-¥" : "-") + DataUtil.getMoneyDecimal(Math.abs(diff)));
        } else {
            mainActivity.tvDiffValue.setText((settingsRMB ? "+¥" : "+") + DataUtil.getMoneyDecimal(Math.abs(diff)));
        }
    }

    private void refreshMes() {
        // This always builds a new adapter, so any selection on the old one is dropped, the
        // counter is reset to 0 and 编辑 is disabled.
        showRecords = new ArrayList<>();
        Log.d("fling", "" + tabLayout.getSelectedTabPosition());
        if (tabIndex == 0) {
            // Tab 0 shares the list itself, so later removals from showRecords also shrink
            // records.
            showRecords = records;
        } else if (tabIndex == 2) {
            for (int i = 0; i < records.size(); i++) {
                Record record = records.get(i);
                if (recordTypeDao.getInOrOutByTypeId(record.getTypeId()) == 0) {
                    showRecords.add(record);
                }
            }
        } else if (tabIndex == 1) {
            for (int i = 0; i < records.size(); i++) {
                Record record = records.get(i);
                if (recordTypeDao.getInOrOutByTypeId(record.getTypeId()) == 1) {
                    showRecords.add(record);
                }
            }
        }
        recordShowAdapter = new RecordShowAdapter(mContext, showRecords, this, this);
        rcv.setAdapter(recordShowAdapter);
        // Declared after the adapter swap; called again each time refreshMes runs.
        rcv.setHasFixedSize(true);
        recordShowAdapter.notifyDataSetChanged();

        selectNum.setText("0");
        btnEdit.setEnabled(false);
        btnEdit.setBackgroundColor(getResources().getColor(R.color.myGary));
    }

    private void initButton() {
        //把tvDate文字添加下划线
        tvDate1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDate1.getPaint().setAntiAlias(true);//抗锯齿
        tvDate2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDate2.getPaint().setAntiAlias(true);

        fBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddActivity.class);
                // The "add" flag and the current tab go to AddActivity; request code 0 makes
                // onActivityResult reload the whole range.
                intent.putExtra("add", true);
                intent.putExtra("inOrOut", tabIndex);
                startActivityForResult(intent, 0);
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all marks every flag the adapter holds and applies a tap's count rule
                // (onItemClick) to that count.
                int sum = recordShowAdapter.getBooleanListSize();
                for (int i = 0; i < sum; i++) {
                    recordShowAdapter.setBooleanListI(i, true);
                }
                // Passing sum as the count enables edit only when the list holds exactly one row,
                // with editIndex set to its last index.
                onItemClick(v, sum - 1, sum);
                recordShowAdapter.notifyDataSetChanged();//更新adapter中的数据
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(mContext)
                        .title("是否删除所选账单记录？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive((dialog, positive) -> {
                            // The selection flags run in step with showRecords, so j tracks the
                            // live position: with flags [false, true, true, false] over [A, B, C,
                            // D], B is removed at j 1, then C also at j 1 because the list shrank,
                            // leaving [A, D].
                            int size = recordShowAdapter.getBooleanListSize();
                            int j = 0;
                            for (int i = 0; i < size; i++) {
                                if (recordShowAdapter.getBooleanListI(i)) {
                                    long id = showRecords.get(j).getId();
                                    recordDao.deleteRecord(id);
                                    // The removed record is also taken out of records so the
                                    // totals drop it; on tab 0 the two lists are the same object,
                                    // so this second remove finds nothing.
                                    records.remove(showRecords.remove(j));
                                    j--;
                                }
                                j++;
                            }
                            if (showRecords.size() == 0)
                                tvNothing.setVisibility(View.VISIBLE);
                            mainActivity.initTip();
                            refreshTop();

                            // The adapter is not rebuilt after deleting, so resetting its flags
                            // and counters here keeps them aligned with the shortened showRecords.
                            exitInLongClick();

                        }).show();
            }
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Record record = showRecords.get(editIndex);
                //跳转AddActivity并传递此条记录
                Intent intent = new Intent(mContext, AddActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("id", record.getId());
                bundle.putInt("typeId", record.getTypeId());
                bundle.putDouble("value", record.getValue());
                bundle.putLong("time", record.getTime());
                // A remark stored as "无" is sent as an empty string, so the edit screen opens with
                // a blank remark field.
                if (record.getRemark().equals("无"))    //改回默认为空
                    bundle.putString("remark", "");
                else
                    bundle.putString("remark", record.getRemark());
                intent.putExtras(bundle);
                // Request code 1 marks an edit. On return the edited row and the day totals are
                // refreshed in place.
                startActivityForResult(intent, 1);
            }
        });

        //区间显示部分
        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only when the start is in January of a year before 2001, so the earliest
                // start month reached is January 2000; January 2001 still steps back to December
                // 2000.
                if (month1 - 1 <= 0 && year1 - 1 < 2000)//不早于2000年
                    return;
                month1--;
                month2--;
                // Both ends move together by one month and wrap separately, so a March to May
                // range becomes February to April and keeps its span.
                if (month1 <= 0) {
                    year1--;
                    month1 = 12;
                }
                if (month2 <= 0) {
                    year2--;
                    month2 = 12;
                }
                // false keeps the shifted months and only resets day1 to 1 and day2 to the last
                // day of month2.
                initDate(false);
                try {
                    initRecycleView();
                } catch (ParseException e) {
                    ToastUtil.showToast(mContext, "数据读取出错！");
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the lower bound: stepping on is refused only when the start is December
                // of 2050 or later.
                if (month1 + 1 > 12 && year1 + 1 > 2050)//不晚于2050年
                    return;
                month1++;
                month2++;
                if (month1 > 12) {
                    year1++;
                    month1 = 1;
                }
                if (month2 > 12) {
                    year2++;
                    month2 = 1;
                }
                initDate(false);
                try {
                    initRecycleView();
                } catch (ParseException e) {
                    ToastUtil.showToast(mContext, "数据读取出错！");
                }
            }
        });
        tvDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into picked as the user scrolls, and only the positive button
                // takes it. These copies restore the start when it falls after the end.
                int[] picked = {year1, month1, day1};
                // Kept so the start can be restored when the picked date would fall after the end
                // date.
                int year1Copy = year1;
                int month1Copy = month1;
                int day1Copy = day1;
                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("设置起始日期")
                        .customView(R.layout.dialog_date_spinner, false)
                        .onPositive((dialog1, which) -> {
                            year1 = picked[0];
                            month1 = picked[1];
                            day1 = picked[2];
                            try {
                                // Compares the start of the picked first day against the end of
                                // the last day, so a range of one single day is accepted.
                                if (TimeUtil.getDayMillStart(year1, month1, day1) <= TimeUtil.getDayMillStop(year2, month2, day2)) {
                                    tvDate1.setText(String.format("%d-%02d-%02d", year1, month1, day1));
                                    initRecycleView();
                                } else {//区间不合法
                                    year1 = year1Copy;
                                    month1 = month1Copy;
                                    day1 = day1Copy;
                                    ToastUtil.showToast(mContext, "结束日期需大于起始日期！");
                                }
                            } catch (ParseException e) {
                                ToastUtil.showToast(mContext, "数据读取出错！");
                            }
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();
                View view = dialog.getCustomView();
                DatePicker datePicker = view.findViewById(R.id.datePicker_spinner);
                // DatePicker months are 0-based, hence month1 - 1 here and monthOfYear + 1 in the
                // listener.
                datePicker.init(year1, month1 - 1, day1, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        picked[0] = year;
                        picked[1] = monthOfYear + 1;
                        picked[2] = dayOfMonth;
                    }
                });
            }
        });
        tvDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] picked = {year2, month2, day2};
                int year2Copy = year2;
                int month2Copy = month2;
                int day2Copy = day2;
                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("设置结束日期")
                        .customView(R.layout.dialog_date_spinner, false)
                        .onPositive((dialog12, which) -> {
                            year2 = picked[0];
                            month2 = picked[1];
                            day2 = picked[2];
                            try {
                                // Same check as for the start date, now against the newly picked
                                // end; on failure the old end is put back and the text is left
                                // unchanged.
                                if (TimeUtil.getDayMillStart(year1, month1, day1) <= TimeUtil.getDayMillStop(year2, month2, day2)) {
                                    tvDate2.setText(String.format("%d-%02d-%02d", year2, month2, day2));
                                    initRecycleView();
                                } else {
                                    year2 = year2Copy;
                                    month2 = month2Copy;
                                    day2 = day2Copy;
                                    ToastUtil.showToast(mContext, "结束日期需大于起始日期！");
                                }
                            } catch (ParseException e) {
                                ToastUtil.showToast(mContext, "数据读取出错！");
                            }
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();
                View view2 = dialog.getCustomView();
                DatePicker datePicker2 = view2.findViewById(R.id.datePicker_spinner);
                // Opened on the current end date; the 0-based month is shifted back to 1-based
                // when stored in picked.
                datePicker2.init(year2, month2 - 1, day2, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        picked[0] = year;
                        picked[1] = monthOfYear + 1;
                        picked[2] = dayOfMonth;
                    }
                });
            }
        });
    }

    private void initDate(boolean getNowDate) {
        if (getNowDate) {//使用默认当前时间
            Calendar c = Calendar.getInstance();
            year1 = c.get(Calendar.YEAR);
            month1 = c.get(Calendar.MONTH) + 1;
            // With the current date the range covers one month, from its first day to the last day
            // that the Data tables list for it.
            year2 = year1;
            month2 = month1;
        }
        day1 = 1;
        // Picks the day table by TimeUtil.isSpecial(year2) and indexes it by month2 - 1; for
        // month2 of 4, entry 3 of the chosen table becomes the end day.
        if (TimeUtil.isSpecial(year2)) {
            day2 = Data.daysSpecial[month2 - 1];
        } else {
            day2 = Data.daysNormal[month2 - 1];
        }

        tvDate1.setText(String.format("%d-%02d-%02d", year1, month1, day1));
        tvDate2.setText(String.format("%d-%02d-%02d", year2, month2, day2));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns from AddActivity change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    try {
                        // New records may fall anywhere in the range, so the list is reloaded in
                        // full instead of being patched.
                        initRecycleView();
                        refreshTop();
                        mainActivity.initTip();
                    } catch (ParseException e) {
                        ToastUtil.showToast(mContext, "数据读取出错！");
                    }
                    break;
                case 1:
                    // The edited row is read back from the database by id and replaced in both
                    // lists at its old positions, so the list is not reloaded and its order is not
                    // re-sorted by the new time.
                    Record record1 = LitePal.find(Record.class, showRecords.get(editIndex).getId());
                    // records.indexOf finds the old object by equality; on tab 0 this set already
                    // changes showRecords, and the remove-then-add that follows puts the same
                    // record back at editIndex.
                    records.set(records.indexOf(showRecords.get(editIndex)), record1);
                    showRecords.remove(editIndex);
                    showRecords.add(editIndex, record1);
                    recordShowAdapter.initSumList();
                    recordShowAdapter.notifyDataSetChanged();
                    refreshTop();
                    // The adapter was kept, so this only reapplies selection mode when the bottom
                    // bar is still shown.
                    resetInLongClick();
                    mainActivity.initTip();
                    break;
            }
        }
    }

    private void resetInLongClick() {
        if (bottomDialog.getVisibility() == View.VISIBLE) {//如果之前处于长按模式
            // Newer adapters start outside selection mode, so this carries the mode over while the
            // bottom bar is still visible.
            recordShowAdapter.setInLongClick(true);
            recordShowAdapter.notifyDataSetChanged();
        }
    }

    final void exitInLongClick() {
        bottomDialog.setVisibility(View.GONE);
        ScrollAwareFABBehavior.show(fBtnAdd);
        recordShowAdapter.setInLongClick(false);
        // The selection flags and the counters are both reset, so the next long press starts from
        // zero selected.
        recordShowAdapter.initBooleanList();
        recordShowAdapter.initSumList();
        recordShowAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        //手机自带返回键返回事件
        super.onResume();
        // The root view must be focusable and hold focus to receive key events, including the back
        // key handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //先判断一下是否处在长按模式
                        if (recordShowAdapter.isInLongClick()) {
                            exitInLongClick();
                            // Returning true stops the back press here, so it only leaves
                            // selection mode; otherwise false lets the activity handle it.
                            return true;//拦截事件
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mainActivity.drawer.isDrawerOpen()) {//抽屉处于打开状态就不切换tab
            return false;
        }
        // A fling must start at least 30 px from the left edge, travel over 100 px sideways and
        // drift under 100 px up or down; from x 200 to 320 with 20 px of vertical drift it moves
        // to the previous tab.
        if (e1.getX() >= 30 && (e1.getX() - e2.getX()) < -100 && Math.abs(e1.getY() - e2.getY()) < 100) {//纵坐标偏移需小于100
            //切到前一个tab
            if (tabIndex == 1 || tabIndex == 2) {
                tabLayout.getTabAt(tabIndex - 1).select();
            }
            // The fling is reported as handled even on the first tab, where there is no tab to
            // move to.
            return true;
        } else if (e1.getX() >= 30 && (e1.getX() - e2.getX()) > 100 && Math.abs(e1.getY() - e2.getY()) < 100) {
            //切到后一个tab
            if (tabIndex == 0 || tabIndex == 1) {
                // Moves one tab to the right only from tabs 0 and 1; on tab 2 the fling is still
                // consumed without a change.
                tabLayout.getTabAt(tabIndex + 1).select();
            }
            return true;
        }
        return false;
    }
}
