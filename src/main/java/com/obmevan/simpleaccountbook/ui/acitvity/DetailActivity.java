/*
 * Lists the records of one type in one month of one year, newest first. The year, month, typeId
 * and color come from the starting intent's extras. onCreate uses them to load the type with
 * LitePal for the toolbar title and back button. initRecycleView then filters that month's records
 * from recordDao by type and hands them, with the color, to RecordDetailAdapter.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.ui.adapter.RecordDetailAdapter;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.LitePal;

public class DetailActivity extends BaseActivity {
    private RecyclerView rcv;

    /**
     * Read from the extras; they stay 0 when the activity starts without extras, and the toolbar
     * is then left unset.
     */
    private int typeId, month, year, color;
    private List<Record> records = new ArrayList<>();
    private RecordDetailAdapter recordDetailAdapter;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        toolbar = findViewById(R.id.toolbar);
        rcv = findViewById(R.id.rcv_actDetail);

        if (getIntent() != null)
            bundle = getIntent().getExtras();

        if (bundle != null) {
            year = bundle.getInt("year");
            month = bundle.getInt("month");
            typeId = bundle.getInt("typeId");
            color = bundle.getInt("color");

            RecordType recordType = LitePal.find(RecordType.class, typeId);
            String inOut = "";
            // inOrOut 0 labels the type as income, and any other value as expense.
            if (recordType.getInOrOut() == 0)
                inOut = "收入";
            else
                inOut = "支出";
            // The title joins the year, month, type name and direction.
            toolbar.setTitle(year + "年" + month + "月" + recordType.getName() + inOut + "明细");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        try {
            initRecycleView();
        } catch (ParseException e) {
            ToastUtil.showToast(this, "数据读取出错！");
        }
    }

    /**
     * 初始化RecycleView
     */
    private void initRecycleView() throws ParseException {
        // The records of this type in the year and month that the title names.
        records = new ArrayList<>();
        for (Record record : recordDao.getMonthRecord(year, month))
            if (record.getTypeId() == typeId)
                records.add(record);
        // The arguments are swapped so that larger times, the newer records, come first.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return Long.compare(o2.getTime(), o1.getTime());
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rcv.setLayoutManager(layoutManager);

        // color comes from the extras and is handed on unchanged.
        recordDetailAdapter = new RecordDetailAdapter(mContext, records, color);

        rcv.setAdapter(recordDetailAdapter);
        rcv.setHasFixedSize(true);
        recordDetailAdapter.notifyDataSetChanged();

    }
}
