/*
 * Lists individual records under day headers, with every row painted in the single color passed
 * in. initSumList runs once at construction and fills sumList, which holds each day's total at the
 * index of that day's first record and zero elsewhere. Binding shows the date and total header
 * only where that value is positive. Income or expense is decided per record by looking up its
 * type through RecordTypeDao, and the formatted time is split at spaces into date and clock parts.
 */
package com.obmevan.simpleaccountbook.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.TimeUtil;

import java.util.List;

/**
 * 多条流水 适配器
 */
public class RecordDetailAdapter extends RecyclerView.Adapter<RecordDetailAdapter.ViewHolder> {

    private Context mContext;
    private List<Record> recordList;

    private RecordTypeDao recordTypeDao;
    //与recordList下标对应，每日第一条记录处存放当日总额
    private double[] sumList;
    //是否用人民币符号
    private boolean settingsRMB;
    private int color;//当前点击时选中的颜色


    public RecordDetailAdapter(Context mContext, List<Record> recordList, int color) {
        this.mContext = mContext;
        this.recordList = recordList;
        this.color = color;

        settingsRMB = SharePreferencesUtilSettings.getValue(mContext, "rmb", false);
        recordTypeDao = new RecordTypeDao();
        initSumList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_show, parent, false);
        return new ViewHolder(view);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Record r = recordList.get(position);
        String s = TimeUtil.stampToDate(r.getTime());
        String[] j = s.split(" ");
        //是否需要显示日期与总额
        if (sumList[position] > 0) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(j[0]);
            holder.sum.setVisibility(View.VISIBLE);
            if (recordTypeDao.getInOrOutByTypeId(r.getTypeId()) == 0) {
                holder.sum.setText((settingsRMB ? "收入：¥" : "收入：") + DataUtil.getMoneyDecimal(sumList[position]) + " ");
            } else {
                holder.sum.setText((settingsRMB ? "支出：¥" : "支出：") + DataUtil.getMoneyDecimal(sumList[position]) + " ");
            }
        } else {
            holder.date.setVisibility(View.GONE);
            holder.sum.setVisibility(View.GONE);
        }
        if (recordTypeDao.getInOrOutByTypeId(r.getTypeId()) == 0) {
            holder.value.setText((settingsRMB ? "+¥" : "+ ") + DataUtil.getMoneyDecimal(r.getValue()));
        } else {
            holder.value.setText((settingsRMB ? "-¥" : "- ") + DataUtil.getMoneyDecimal(r.getValue()));
        }
        holder.record.setBackgroundColor(color);
        holder.type.setText(recordTypeDao.getNameByTypeId(r.getTypeId()));
        holder.remark.setText(r.getRemark());
        // j[1] is the second space-separated piece of the formatted time; j[0], used for the
        // header, is the piece before the first space.
        holder.time.setText(j[1]);
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View recordView;

        LinearLayout record;
        TextView date;
        TextView sum;
        TextView value;
        TextView remark;
        TextView type;
        TextView time;


        public ViewHolder(View itemView) {
            super(itemView);
            recordView = itemView;
            record = itemView.findViewById(R.id.tv_record_item);
            date = itemView.findViewById(R.id.tv_date_item);
            sum = itemView.findViewById(R.id.tv_sum_item);
            value = itemView.findViewById(R.id.tv_value_item);
            remark = itemView.findViewById(R.id.tv_remark_item);
            type = itemView.findViewById(R.id.tv_type_item);
            time = itemView.findViewById(R.id.tv_time_item);
        }
    }

    //得到每日总额
    public void initSumList() {
        sumList = new double[recordList.size() + 1];
        double sum = 0;
        for (int i = 0; i < recordList.size(); i++) {
            Record thisRecord = recordList.get(i);
            String thisTime = TimeUtil.stampToDate(thisRecord.getTime());
            // Requires the formatted time to contain a space; otherwise indexOf returns -1 and
            // substring throws.
            String thisDate = thisTime.substring(0, thisTime.indexOf(' '));

            if (i == 0) {
                sum = thisRecord.getValue();
            } else {
                Record lastRecord = recordList.get(i - 1);
                String lastTime = TimeUtil.stampToDate(lastRecord.getTime());
                String lastDate = lastTime.substring(0, lastTime.indexOf(' '));
                //不同日
                if (!thisDate.equals(lastDate)) {
                    sumList[i] = sum;
                    sum = thisRecord.getValue();
                } else {  //同日
                    sum += thisRecord.getValue();
                }
            }

            if (i == (recordList.size() - 1)) {
                sumList[i + 1] = sum;
            }
        }
        //把每日总额前移到当日第一条记录的位置
        int lastSumIndex = 0;
        for (int i = 0; i < sumList.length; i++) {
            if (sumList[i] > 0) {
                sumList[lastSumIndex] = sumList[i];
                sumList[i] = 0;
                lastSumIndex = i;
            }
        }
    }
}
