/*
 * Shows one row per YearRecord with its month label, income, expense and signed difference, each
 * amount formatted by DataUtil.getMoneyDecimal. Whether amounts carry a currency symbol is read
 * once from the "rmb" setting in the constructor. A changed setting only shows after a new adapter
 * is built.
 */
package com.obmevan.simpleaccountbook.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.YearRecord;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;

import java.util.List;

/**
 * 年记录的RecyclerView 的适配器
 */

public class YearRecordAdapter extends RecyclerView.Adapter<YearRecordAdapter.ViewHolder> {

    private Context mContext;
    private List<YearRecord> yearRecordList;
    /**
     * Cached from the "rmb" preference (false when unset) and applied to every row this adapter
     * binds.
     */
    private boolean settingsRMB;

    class ViewHolder extends RecyclerView.ViewHolder{
        View yearRecordView;
        TextView tvMonth,tvIn,tvOut,tvDiff;

        public ViewHolder(View yearRecordView) {
            super(yearRecordView);
            this.yearRecordView = yearRecordView;
            tvMonth = yearRecordView.findViewById(R.id.tv_month_year_item);
            tvIn = yearRecordView.findViewById(R.id.tv_in_year_item);
            tvOut = yearRecordView.findViewById(R.id.tv_out_year_item);
            tvDiff = yearRecordView.findViewById(R.id.tv_diff_year_item);
        }
    }

    public YearRecordAdapter(Context context, List<YearRecord> yearRecordList){
        mContext = context;
        this.yearRecordList = yearRecordList;
        settingsRMB = SharePreferencesUtilSettings.getValue(context,"rmb",false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_year,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        YearRecord yearRecord = yearRecordList.get(position);
        // Month number followed by the month character, e.g. 3 shows as "3月".
        holder.tvMonth.setText(yearRecord.getMonth()+"月");
        holder.tvIn.setText((settingsRMB?"¥":"")+ DataUtil.getMoneyDecimal(yearRecord.getInValue()));
        holder.tvOut.setText((settingsRMB?"¥":"")+ DataUtil.getMoneyDecimal(yearRecord.getOutValue()));
        // Example: in 100, out 250 gives diff -150, shown as "-¥" plus the formatted 150 when the
        // setting is on, or "- " plus it when off. A diff of exactly 0 takes the else branch and
        // shows with "+".
        double diff = yearRecord.getInValue() - yearRecord.getOutValue();
        if (diff < 0){//负数
            // The absolute value keeps the formatter from adding its own minus, so the sign comes
            // from the prefix alone.
            holder.tvDiff.setText((settingsRMB?"-¥":"- ") + DataUtil.getMoneyDecimal(Math.abs(diff)));//取正数显示
        } else {
            holder.tvDiff.setText((settingsRMB?"+¥":"+ ") + DataUtil.getMoneyDecimal(Math.abs(diff)));//取正数显示
        }
    }

    @Override
    public int getItemCount() {
        return yearRecordList.size();
    }
}
