/*
 * Shows one month's bookkeeping as a pie chart and a ranked list, split into an expense tab and an
 * income tab. Loading reads the month's records and all record types, totals each type and the
 * income and expense sums, then sorts the types by amount. Drawing filters that list for the
 * selected tab into the chart entries, a parallel color list and a new list adapter. The
 * previous/next arrows, the year-month dialog and any reload all go through refreshMes, which
 * reruns loading, the header totals, the chart and the list in that order. Tapping a row opens the
 * detail screen for that type and month, and horizontal flings switch tabs.
 */
package com.obmevan.simpleaccountbook.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.MonthRecord;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.other.Data;
import com.obmevan.simpleaccountbook.ui.acitvity.DetailActivity;
import com.obmevan.simpleaccountbook.ui.adapter.MonthRecordAdapter;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

/*
 * 主页-记录-月度图表
 */
public class MonthPicFragment extends BaseFragment implements MonthRecordAdapter.OnItemClickListener {
    private RecordDao recordDao;
    private RecordTypeDao recordTypeDao;

    private MonthRecordAdapter monthRecordAdapter;
    /**
     * Every record type with its summed amount for the month, sorted largest first; it is rebuilt
     * on each load.
     */
    private List<MonthRecord> monthRecords;
    /**
     * Entries of monthRecords shown on the current tab, in slice order; index i here matches index
     * i in colors, which onItemClick relies on.
     */
    private List<MonthRecord> showMonthRecords;
    private List<Integer> colors;
    /**
     * Whether amounts get a ¥ prefix; it is read once from settings when the view is created.
     */
    private boolean settingsRMB;

    /**
     * Month totals: records whose type has inOrOut 0 add to inSum, any other inOrOut adds to
     * outSum.
     */
    private double inSum;
    private double outSum;
    /**
     * 0 is the first (expense) tab and 1 the income tab; the listener is attached only after the
     * tabs exist, so the default 0 is what matches the first tab.
     */
    private int tabIndex;

    private TabLayout tabLayout;
    TextView tvDate;
    private TextView tvNext, tvPre;
    private RecyclerView rcv;
    private PieChart pieChart;
    private TextView tvNothing;

    /**
     * Month is 1-based (1 to 12), unlike Calendar.MONTH.
     */
    int year, month;

    public MonthPicFragment() {
        // The lists are created here so they are non-null before onViewCreated loads data.
        monthRecords = new ArrayList<>();
        showMonthRecords = new ArrayList<>();
        colors = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_month_pic, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tl_tab_fraMonth);
        pieChart = view.findViewById(R.id.piechart_fraMonth);
        tvNothing = view.findViewById(R.id.nothing_fraMonth);
        tvPre = view.findViewById(R.id.tv_pre_fraMonth);
        tvNext = view.findViewById(R.id.tv_next_fraMonth);
        tvDate = view.findViewById(R.id.tv_date_fraMonth);
        rcv = view.findViewById(R.id.rcv_fraMonth);

        recordDao = new RecordDao();
        recordTypeDao = new RecordTypeDao();
        settingsRMB = SharePreferencesUtilSettings.getValue(mContext, "rmb", false);

        // Order matters: year and month must be set before loading, and the sums must exist before
        // the header, chart and list read them; a ParseException only shows a toast, and the rest
        // still draws from whatever monthRecords holds.
        initDate(true);
        initTabLayout();
        try {
            initMonthRecords();
        } catch (ParseException e) {
            ToastUtil.showToast(mContext, "读取数据出错！");
        }
        initTop();
        initButton();
        initPicChart();
        initRecyclerView();
    }

    private void initDate(boolean judgeDate) {
        // With true, the current month comes from the calendar; with false, the fields already
        // changed by the arrows are kept and only the label is rewritten, with the month padded to
        // two digits (3 shows as 03).
        if (judgeDate) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
        }
        tvDate.setText(String.format("%d-%02d", year, month));
    }

    // 赋值TabLayout
    private void initTabLayout() {
        String[] tabs = new String[]{"支出", "收入"};
        for (int i = 0; i < tabs.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabs[i]));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the chart and list are redrawn; the month totals do not depend on the tab,
                // so no reload is needed.
                tabIndex = tab.getPosition();
                initPicChart();
                initRecyclerView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // 获取全月列表记录
    private void initMonthRecords() throws ParseException {
        List<Record> records = recordDao.getMonthRecord(year, month);
        // The empty label depends only on whether the month has any record at all, not on the
        // current tab.
        tvNothing.setVisibility(View.GONE);
        if (records.size() == 0) {
            tvNothing.setVisibility(View.VISIBLE);
        }

        List<RecordType> recordTypes = recordTypeDao.getAllRecordType();
        // A fresh list and reset sums keep a previous month's totals from carrying over.
        monthRecords = new ArrayList<>();
        inSum = 0;
        outSum = 0;
        // 按照钱类型个数，初始化记录列表
        for (int i = 0; i < recordTypes.size(); i++) {
            RecordType recordType = recordTypes.get(i);
            MonthRecord monthRecord = new MonthRecord();
            monthRecord.setName(recordType.getName());
            monthRecord.setInOrOut(recordType.getInOrOut());
            monthRecord.setValue(0);
            monthRecords.add(monthRecord);
        }

        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            // Each record's type is fetched by id, and its amount is added to the entry with the
            // same name and inOrOut; that type's inOrOut also decides which month sum it joins.
            RecordType recordType = LitePal.find(RecordType.class, r.getTypeId());

            for (int k = 0; k < monthRecords.size(); k++) {
                MonthRecord m = monthRecords.get(k);
                if (recordType.getName().equals(m.getName()) && recordType.getInOrOut() == m.getInOrOut()) {
                    double value = m.getValue() + r.getValue();
                    monthRecords.get(k).setValue(value);
                }
            }
            if (recordType.getInOrOut() == 0) {
                inSum += r.getValue();
            } else {
                outSum += r.getValue();
            }
        }

        // Largest amount first; values 30, 120 and 0 end up as 120, 30, 0, which fixes both list
        // order and slice order.
        Collections.sort(monthRecords, new Comparator<MonthRecord>() {
            @Override
            public int compare(MonthRecord m1, MonthRecord m2) {
                return Double.compare(m2.getValue(), m1.getValue());
            }
        });
    }

    //初始化饼图
    private void initPicChart() {
        List<PieEntry> list = new ArrayList<>();
        colors = new ArrayList<>();
        showMonthRecords = new ArrayList<>();

        // Only types of the tab's direction with a positive amount become slices; when the tab's
        // total is zero no slice is made and the chart shows its no-data text.
        if ((tabIndex == 1) && (inSum > 0)) {
            //若本月有账目记录
            for (int i = 0; i < monthRecords.size(); i++) {
                MonthRecord m = monthRecords.get(i);
                if ((m.getInOrOut() == 0) && (m.getValue() > 0)) {//收入记录
                    showMonthRecords.add(m);
                    list.add(new PieEntry((float) m.getValue(), m.getName()));
                    // The color comes from the type's index in the whole sorted monthRecords, not
                    // from its place among shown slices, and wraps around the palette: with a
                    // palette of 10, index 11 takes colors[1].
                    colors.add(Data.colors[(i % Data.colors.length)]);
                }
            }
        } else if ((tabIndex == 0) && (outSum > 0)) {
            //若本月有账目记录
            for (int i = 0; i < monthRecords.size(); i++) {
                MonthRecord m = monthRecords.get(i);
                if ((m.getInOrOut() == 1) && (m.getValue() > 0)) {//支出记录
                    showMonthRecords.add(m);
                    list.add(new PieEntry((float) m.getValue(), m.getName()));
                    colors.add(Data.colors[(i % Data.colors.length)]);
                }
            }
        }

        PieDataSet dataSet = new PieDataSet(list, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        // Null data rather than an empty data set makes the chart show the no-data text set below.
        if (!(list.size() > 0)) {
            pieChart.setData(null);
        } else {
            pieChart.setData(data);
        }

        pieChart.getDescription().setEnabled(false);
        pieChart.setNoDataText("暂无账单记录");
        pieChart.setNoDataTextColor(Color.GRAY);
        pieChart.getPaint(Chart.PAINT_INFO).setTextSize(50f);

        pieChart.setExtraOffsets(0, 0, 0, 5);
        pieChart.setDrawSliceText(false);
        pieChart.setDrawSlicesUnderHole(false);
        pieChart.setRotationEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setHighlightPerTapEnabled(true);

        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);

        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextSize(15f);
        pieChart.setCenterTextColor(getResources().getColor(R.color.colorPrimary));
        if (tabIndex == 0) {
            pieChart.setCenterText((settingsRMB ? "总支出\n¥" : "总支出\n") + DataUtil.getMoneyDecimal(outSum));
        } else {
            pieChart.setCenterText((settingsRMB ? "总收入\n¥" : "总收入\n") + DataUtil.getMoneyDecimal(inSum));
        }
        // Tapping a slice puts its label and amount in the center; clearing the selection restores
        // the tab's total.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                pieChart.setCenterText(pe.getLabel() + (settingsRMB ? "\n¥" : "\n") + DataUtil.getMoneyDecimal(pe.getValue()));
            }

            @Override
            public void onNothingSelected() {
                pieChart.setCenterText(tabIndex == 0 ? (settingsRMB ? "总支出\n¥" : "总支出\n") + DataUtil.getMoneyDecimal(outSum) :
                        (settingsRMB ? "总收入\n¥" : "总收入\n") + DataUtil.getMoneyDecimal(inSum));
            }
        });

        pieChart.invalidate();
    }

    //初始化recycleView
    private void initRecyclerView() {
        // The adapter is rebuilt each time because initPicChart replaces showMonthRecords and
        // colors with new lists; calling this before initPicChart would leave the list on the
        // previous lists. The tab's total is passed along with them.
        if (tabIndex == 1) {
            monthRecordAdapter = new MonthRecordAdapter(mContext, showMonthRecords, colors, inSum, this);
        } else {
            monthRecordAdapter = new MonthRecordAdapter(mContext, showMonthRecords, colors, outSum, this);
        }
        rcv.setLayoutManager(new LinearLayoutManager(mContext));
        rcv.setAdapter(monthRecordAdapter);
        rcv.setHasFixedSize(true);
        monthRecordAdapter.notifyDataSetChanged();

    }

    private void initButton() {
        tvDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDate.getPaint().setAntiAlias(true);
        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at January 2000: from year 2000, month 1 the tap is ignored, while year
                // 2001, month 1 moves to year 2000, month 12.
                if ((month - 1 <= 0) && (year - 1 < 2000)) {
                    return;
                }
                month--;
                if (month <= 0) {
                    year--;
                    month = 12;
                }
                // false keeps the changed year and month, and refreshMes then reloads that month.
                initDate(false);
                refreshMes();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at December 2050 in the same way: year 2050, month 12 is ignored, while
                // year 2049, month 12 becomes year 2050, month 1.
                if ((month + 1 > 12) && (year + 1 > 2050)) {
                    return;
                }
                month++;
                if (month > 12) {
                    year++;
                    month = 1;
                }
                initDate(false);
                refreshMes();
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An array is used because the lambda and the anonymous listener can capture only
                // effectively final locals; it starts at the shown year and month, so cancelling
                // leaves the fields unchanged.
                int[] picked = {year, month};
                MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("设置年月")
                        .customView(R.layout.dialog_date_spinner, false)
                        .onPositive((dial, which) -> {
                            // The date listener keeps the spinner's year and month in picked;
                            // only confirming takes them, redraws and reloads.
                            year = picked[0];
                            month = picked[1];
                            tvDate.setText(String.format("%d-%02d", year, month));
                            refreshMes();
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();
                // The custom view is looked up after show(), once the dialog has been built.
                DatePicker datePicker = dialog.getCustomView().findViewById(R.id.datePicker_spinner);
                // 隐藏日的选择框，只保留年月
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                datePicker.init(year, month, 0, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int y, int m, int d) {
                        picked[0] = y;
                        // DatePicker months are 0-based, so 1 is added to match the month field.
                        picked[1] = m + 1;
                    }
                });
            }
        });
    }

    private void initTop() {
        // Writes the month totals into the main activity's header; the difference carries a sign,
        // so income 100 and expense 250 give "-" followed by 150 formatted.
        mainActivity.tvOutName.setText("月度支出");
        mainActivity.tvInName.setText("月度收入");
        mainActivity.tvInValue.setText((settingsRMB ? "¥" : "") + DataUtil.getMoneyDecimal(inSum));
        mainActivity.tvOutValue.setText((settingsRMB ? "¥" : "") + DataUtil.getMoneyDecimal(outSum));
        if (inSum - outSum < 0) {
            mainActivity.tvDiffValue.setText((settingsRMB ? "-¥" : "-") + DataUtil.getMoneyDecimal(Math.abs(inSum - outSum)));
        } else {
            mainActivity.tvDiffValue.setText((settingsRMB ? "+¥" : "+") + DataUtil.getMoneyDecimal(Math.abs(inSum - outSum)));
        }
    }

    //刷新所有数据
    final void refreshMes() {
        // Reloads the current year and month and redraws the header, chart and list in the same
        // order as onViewCreated; tabIndex is untouched, so the selected tab is kept.
        try {
            initMonthRecords();
        } catch (ParseException e) {
            ToastUtil.showToast(mContext, "数据读取出错！");
        }
        initTop();
        initPicChart();
        initRecyclerView();
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes showMonthRecords, and colors at the same position is that row's slice
        // color; the type id is looked up again by name and inOrOut, and the first match is taken.
        MonthRecord mr = showMonthRecords.get(position);
        String name = mr.getName();
        int inOrOut = mr.getInOrOut();
        List<RecordType> recordTypes = LitePal
                .where("name = ? and inOrOut = ?", name, String.valueOf(inOrOut))
                .find(RecordType.class);
        int typeId = recordTypes.get(0).getId();

        // The detail screen receives the year, month, type id and color, with request code 0.
        Intent intent = new Intent(mContext, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("typeId", typeId);
        bundle.putInt("color", colors.get(position));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored while the drawer is open.
        if (mainActivity.drawer.isDrawerOpen()) {
            return false;
        }
        // A swipe to the right of more than 100 px, starting at x ≥ 30 with vertical drift under
        // 100, moves from income back to expense; it is consumed even when expense is already
        // selected.
        if ((e1.getX() >= 30) && (e1.getX() - e2.getX() < -100) && (Math.abs(e1.getY() - e2.getY()) < 100)) {
            if (tabIndex == 1) {
                tabLayout.getTabAt(tabIndex - 1).select();
            }
            return true;
        }
        // A leftward swipe within the same limits moves from expense to income; selecting the tab
        // fires the tab listener, which redraws the chart and list.
        if ((e1.getX() >= 30) && (e1.getX() - e2.getX() > 100) && (Math.abs(e1.getY() - e2.getY()) < 100)) {
            if (tabIndex == 0) {
                tabLayout.getTabAt(tabIndex + 1).select();
            }
            return true;
        }
        return false;
    }
}
