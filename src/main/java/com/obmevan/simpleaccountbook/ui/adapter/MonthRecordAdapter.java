/*
 * Shows one month's totals per category as list rows. Each row gets its own background color, its
 * share of the month's total as a percentage, and a signed amount. The caller supplies the
 * records, a parallel color list and the month total when it builds the adapter, and the
 * RMB-symbol setting is read once from preferences at that time. A row tap is passed to the
 * listener with its adapter position, and then every row is rebound.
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
import com.obmevan.simpleaccountbook.bean.MonthRecord;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;

import java.util.List;

//月结算 适配器
public class MonthRecordAdapter extends RecyclerView.Adapter<MonthRecordAdapter.ViewHolder> {

    private Context mContext;
    private List<MonthRecord> monthRecordList;
    /**
     * Indexed by row position, so it must hold at least as many colors as monthRecordList has
     * entries, or binding throws.
     */
    private List<Integer> colors;//颜色列表

    /**
     * Divisor for every row's percentage; it is fixed at construction and never recomputed from
     * the list.
     */
    private double sum;//单月总额

    //是否用人民币符号
    private boolean settingsRMB;

    public OnItemClickListener onItemClickListener;

    public MonthRecordAdapter(Context mContext, List<MonthRecord> monthRecordList, List<Integer> colors, double sum, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.monthRecordList = monthRecordList;
        this.colors = colors;
        this.sum = sum;
        this.onItemClickListener = onItemClickListener;

        // Read only here, so a change to the setting shows only after a new adapter is built.
        settingsRMB = SharePreferencesUtilSettings.getValue(mContext, "rmb", false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_month, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.monthRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
                // Rebinding all rows runs after the listener, so any list or state the listener
                // changed is shown.
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MonthRecord monthRecord = monthRecordList.get(position);

        holder.monthRecord.setBackgroundColor(colors.get(position));
        holder.type.setText(" " + monthRecord.getName());
        // Double division: a value of 25 with a sum of 200 gives 12.5, shown as "12.50%"; a sum of
        // 0 yields Infinity or NaN instead of throwing.
        double percent = monthRecord.getValue() / sum * 100; //计算  百分比
        holder.percent.setText(String.format("%.2f", percent) + "%");

        // An inOrOut of 0 gets a plus sign; any other value is shown with a minus.
        if (monthRecord.getInOrOut() == 0) {
            holder.value.setText((settingsRMB ? "+¥" : "+ ") + DataUtil.getMoneyDecimal(monthRecord.getValue()) + " ");
        } else {
            holder.value.setText((settingsRMB ? "-¥" : "- ") + DataUtil.getMoneyDecimal(monthRecord.getValue()) + " ");
        }
    }

    @Override
    public int getItemCount() {
        return monthRecordList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View monthRecordView;
        LinearLayout monthRecord;
        TextView type;
        TextView percent;
        TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            monthRecordView = itemView;
            monthRecord = itemView.findViewById(R.id.tv_month_record_item);
            type = itemView.findViewById(R.id.tv_type_month_item);
            percent = itemView.findViewById(R.id.tv_percent_month_item);
            value = itemView.findViewById(R.id.tv_value_month_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
