/*
 * Shows one calendar year of bookkeeping records as a line chart and a month-by-month list, and
 * writes the year's totals into the host activity's header. initYearRecord fills twelve month
 * buckets from RecordDao queries, and refreshChart turns them into expense, income and balance
 * lines. While building those lines it also adds up inSum and outSum, which initTop then formats.
 * The year changes through the previous and next labels or a year-only date dialog, and each
 * change goes through refreshMes, which rebuilds the buckets, chart, header and list in that
 * order.
 */
package com.obmevan.simpleaccountbook.ui.fragment;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.YearRecord;
import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.ui.adapter.YearRecordAdapter;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearPicFragment extends BaseFragment {
    private TextView tvPre, tvNext;
    TextView tvDate;
    private LineChart lineChart;
    private RecyclerView rcv;
    private YearRecordAdapter yearRecordAdapter;
    /**
     * Always twelve entries after initYearRecord, where index i holds month i+1; the chart and the
     * list adapter both read it.
     */
    private List<YearRecord> yearRecords;
    /**
     * Yearly totals that are only filled as a side effect of getLineDataSet with in 0 and 1;
     * refreshChart zeroes them first, so they are valid only after refreshChart has run.
     */
    private double outSum, inSum;

    private RecordDao recordDao;
    private RecordTypeDao recordTypeDao;
    /**
     * The year shown and queried. The previous and next labels keep it within 2000 to 2050, while
     * the dialog assigns whatever year the picker reports.
     */
    int year;

    /**
     * Read once from the "rmb" setting, defaulting to false; when true, a "¥" is added before each
     * amount in the header.
     */
    private boolean settingsRMB;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_year_pic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvPre = view.findViewById(R.id.tv_pre_fraYear);
        tvNext = view.findViewById(R.id.tv_next_fraYear);
        tvDate = view.findViewById(R.id.tv_date_fraYear);
        lineChart = view.findViewById(R.id.lchart_fraYear);
        rcv = view.findViewById(R.id.rcv_fraYear);
        recordDao = new RecordDao();
        recordTypeDao = new RecordTypeDao();
        year = Calendar.getInstance().get(Calendar.YEAR);      //年份
        tvDate.setText(String.format("%d", year));
        // Read before initTop runs, because initTop uses it to build the currency prefix.
        settingsRMB =SharePreferencesUtilSettings.getValue(mContext,"rmb",false);
        initButton();
        try {
            // On a ParseException the view is still built, using whatever yearRecords holds at the
            // point the read failed.
            initYearRecord();
        } catch (ParseException e) {
            ToastUtil.showToast(mContext,"读取数据出错！");
        }
        initLineChart();
        initRecyclerView();
        // Must come before initTop, because this call is what computes inSum and outSum.
        refreshChart();
        initTop();
    }

    private void initYearRecord() throws ParseException {
        // A new list is built on each call, so the adapter holding the old list has to be
        // replaced, which is why refreshMes calls initRecyclerView again.
        yearRecords=new ArrayList<>();
        List<Record> record;
        YearRecord yearRecord;
        // All twelve months are first seeded with zero, so a month with no records still gets a
        // row and a chart point at 0.
        for (int i = 0; i < 12; i++) {
            yearRecord=new YearRecord();
            yearRecord.setMonth(i+1);
            yearRecord.setInValue(0);
            yearRecord.setOutValue(0);
            yearRecords.add(yearRecord);
        }
        for (int i = 0; i < 12; i++) {
            record=recordDao.getMonthRecord(year,i+1);
            yearRecord=yearRecords.get(i);
            for (int j = 0; j < record.size(); j++) {
                // A record whose type maps to 0 is added to income; any other result is added to
                // expense. For example, records of 50 and 30 with an income type give inValue 80
                // for that month.
                if(recordTypeDao.getInOrOutByTypeId(record.get(j).getTypeId())==0)
                    yearRecord.setInValue(yearRecord.getInValue()+record.get(j).getValue());
                else
                    yearRecord.setOutValue(yearRecord.getOutValue()+record.get(j).getValue());
            }
        }
    }

    private void initTop(){
        mainActivity.tvOutName.setText("年度支出");
        mainActivity.tvInName.setText("年度收入");
        mainActivity.tvInValue.setText((settingsRMB?"¥":"")+ DataUtil.getMoneyDecimal(inSum));
        mainActivity.tvOutValue.setText((settingsRMB?"¥":"")+ DataUtil.getMoneyDecimal(outSum));
        // The sign is written by hand and the amount passed is the absolute value. For example,
        // income 100 and expense 250 give a difference of -150, shown as "-150" or "-¥150" after
        // DataUtil formatting.
        if ((inSum-outSum)<0)
            mainActivity.tvDiffValue.setText((settingsRMB?"-¥":"-")+DataUtil.getMoneyDecimal(Math.abs(inSum-outSum)));
        else
            mainActivity.tvDiffValue.setText((settingsRMB?"+¥":"+")+DataUtil.getMoneyDecimal(Math.abs(inSum-outSum)));
    }

    /**
     * in selects the series: 0 gives expense, drawn below the axis as negative values; 1 gives
     * income; 2 gives the balance. Any other value gives an empty line.
     */
    private LineDataSet getLineDataSet(String name, int color, int in) {
        List<Entry> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if(in==0) {
                list.add(new Entry(i+1, -(float) yearRecords.get(i).getOutValue()));
                outSum += yearRecords.get(i).getOutValue();
            }
            else if(in==1){
                list.add(new Entry(i+1, (float) yearRecords.get(i).getInValue()));
                inSum += yearRecords.get(i).getInValue();
            }else if(in==2){
                // The balance point is income minus expense. For example, income 300 and expense
                // 120 put this point at 180, while the expense line sits at -120 for the same
                // month.
                float diff=(float)yearRecords.get(i).getInValue()-(float)yearRecords.get(i).getOutValue();
                list.add(new Entry(i+1,diff));
            }
        }
        LineDataSet lineDataSet = new LineDataSet(list, name);
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setCircleColorHole(color);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setDrawValues(false);
        return lineDataSet;
    }

    private void initLineChart() {
        final String[] months = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
        //设置x轴相关
        XAxis xAxis = lineChart.getXAxis();
        // A granularity of 1 keeps labels on whole months, so the formatter below only receives
        // the x values 1 to 12 that getLineDataSet uses.
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴位置为底部
        xAxis.setTextSize(15);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps x value 1 to months[0], and so on up to 12 for months[11].
                return months[(int) value - 1];
            }
        });
        lineChart.getAxisLeft().setTextSize(14);
        lineChart.getDescription().setEnabled(true);
        lineChart.setDragEnabled(true);                 //可以拖拽
        lineChart.setScaleEnabled(false);               //不能缩放
        lineChart.setTouchEnabled(true);
        lineChart.setDrawGridBackground(false);         //不显示网格
        lineChart.setDrawBorders(false);               // 不显示边框
        lineChart.getAxisRight().setEnabled(false);//隐藏右边y轴
        lineChart.getLegend().setForm(Legend.LegendForm.LINE);
        lineChart.getLegend().setTextSize(14);
        lineChart.getLegend().setFormSize(30);  // 图例的形状大小
        lineChart.setExtraRightOffset(5f);
        lineChart.setExtraBottomOffset(0f);
        lineChart.setExtraTopOffset(0f);
        // Opens the chart zoomed to 1.5 times horizontally. Pinch scaling is disabled, so the user
        // reaches the other months by dragging.
        lineChart.zoomToCenter(1.5f, 1);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void refreshChart() {
        List<ILineDataSet> iLineDataSets = new ArrayList<>();
        //支出
        inSum=0;outSum=0;
        LineDataSet lineDataSet = getLineDataSet("支出", getResources().getColor(R.color.outBlue), 0);
        iLineDataSets.add(lineDataSet);
        //收入
        lineDataSet = getLineDataSet("收入", getResources().getColor(R.color.inOrange), 1);
        iLineDataSets.add(lineDataSet);
        //结余
        lineDataSet = getLineDataSet("结余", getResources().getColor(R.color.colorPrimary), 2);
        iLineDataSets.add(lineDataSet);
        LineData lineData = new LineData(iLineDataSets);
        // When the year has no income and no expense, clearing the data makes the chart show the
        // no-data text set below.
        if(inSum==0&&outSum==0)
            lineChart.setData(null);
        else
            lineChart.setData(lineData);
        lineChart.setNoDataText("暂无账单记录");
        lineChart.setNoDataTextColor(Color.GRAY);
        // Sets the size of the no-data message text.
        lineChart.getPaint(Chart.PAINT_INFO).setTextSize(50);
        lineChart.setDescription(null);
        lineChart.invalidate(); // refresh
    }

    private void initRecyclerView() {
        // A new adapter is created on each call because initYearRecord replaces the list object
        // instead of clearing it.
        yearRecordAdapter = new YearRecordAdapter(mContext, yearRecords);
        rcv.setLayoutManager(new LinearLayoutManager(mContext));
        rcv.setAdapter(yearRecordAdapter);
        rcv.setHasFixedSize(true);
        yearRecordAdapter.notifyDataSetChanged();
    }

    private void initButton() {
        tvDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tvDate.getPaint().setAntiAlias(true);                  // 抗锯齿
        tvPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At either limit the year stays the same, but refreshMes still runs and reloads
                // the same year.
                if (year-1 >= 2000) {
                    year--;
                }
                refreshMes();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (year+1 <= 2050){
                    year++;
                }
                refreshMes();
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year is held in a one-element array so the lambda and the listener below can
                // both update it. If the spinner is never touched, picked keeps the current year
                // and confirming the dialog reloads that year.
                int[] picked = {year};
                MaterialDialog setDateDialog = new MaterialDialog.Builder(mContext)
                        .title("设置年份")
                        .customView(R.layout.dialog_date_spinner, false)
                        .onPositive((dialog, which) -> {
                            year = picked[0];
                            tvDate.setText(String.format("%d", year));
                            refreshMes();
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();

                View view = setDateDialog.getCustomView();
                ViewGroup dateView = view.findViewById(R.id.datePicker_spinner);//获取到DatePicker
                // 隐藏月、日选择器，只保留年份
                ViewGroup viewGroup = (ViewGroup) ((ViewGroup) dateView.getChildAt(0)).getChildAt(0);
                viewGroup.getChildAt(1).setVisibility(View.GONE);
                viewGroup.getChildAt(2).setVisibility(View.GONE);
                DatePicker datePicker = (DatePicker) dateView;
                // Passes the starting values and attaches the listener that keeps picked up to
                // date.
                datePicker.init(year + 1, 0, 0, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Every change to the spinner is kept in picked, which the positive
                        // button takes into the fragment's year and displays.
                        picked[0] = year;
                    }
                });
            }
        });
    }


    /**
     * Keeps the same order as onViewCreated: buckets, then the chart (which recomputes the sums),
     * then the header, then a new adapter for the new list.
     */
    final void refreshMes() {
        tvDate.setText(String.format("%d", year));
        try {
            initYearRecord();
        } catch (ParseException e) {
            ToastUtil.showToast(mContext,"读取数据出错！");
        }
        refreshChart();
        initTop();
        initRecyclerView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
