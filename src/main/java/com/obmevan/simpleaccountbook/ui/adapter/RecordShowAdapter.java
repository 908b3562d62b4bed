/*
 * Lists individual records under day headers that show that day's expense and income totals,
 * colors each row by income or expense, and supports a multi-select mode. A long press, unless the
 * lock setting is on, turns on selection mode, marks the pressed row and reveals a check box on
 * every row. In that mode each tap toggles a row and reports the selection to the click listener.
 * booleanList and the two sum arrays are indexed by list position and built from recordList in the
 * constructor, so they must be rebuilt through initBooleanList and initSumList whenever the list
 * changes size. Inside this class selection mode is only switched on; turning it off goes through
 * setInLongClick.
 */
package com.obmevan.simpleaccountbook.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

//单条流水 适配器
public class RecordShowAdapter extends RecyclerView.Adapter<RecordShowAdapter.ViewHolder> {

    private Context mContext;
    private List<Record> recordList;

    private RecordTypeDao recordTypeDao;

    //长按是否开始标记
    private boolean inLongClick;
    //每条是否选取标记 长按
    private List<Boolean> booleanList;
    //是否用人民币符号
    private boolean settingsRMB;
    //是否加锁 禁用长按
    private boolean settingsLock;
    //与recordList下标对应，每日第一条记录处存放当日收入、支出总额
    private double[] sumOfInList;
    /**
     * Expense counterpart of sumOfInList; both are one slot longer than recordList so the last
     * day's totals can be parked past the end before they are moved back.
     */
    private double[] sumOfOutList;

    //管理item单击
    public OnItemClickListener onItemClickListener;
    //管理item长按
    public OnItemLongClickListener onItemLongClickListener;

    public RecordShowAdapter(Context mContext, List<Record> recordList, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
        this.mContext = mContext;
        this.recordList = recordList;
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;

        recordTypeDao = new RecordTypeDao();
        // Both settings are read once here; with lock on, onLongClick never enters selection mode.
        settingsLock = SharePreferencesUtilSettings.getValue(mContext, "lock", false);
        settingsRMB = SharePreferencesUtilSettings.getValue(mContext, "rmb", false);
        initBooleanList();
        initSumList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_show, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects the row's current place rather
                // than where the holder was created.
                int position = holder.getAdapterPosition();
                //如果没进入长按状态,没有响应
                if (inLongClick) {
                    //先放入或从列表中移除
                    if (!booleanList.get(position)) {
                        booleanList.set(position, true);
                    } else {
                        booleanList.set(position, false);
                    }
                    //得到选定的个数
                    int selectedCount = 0, lastSelected = -1;
                    // Recounts the whole list after each toggle; if the tap cleared the only
                    // selected row, the listener receives position -1 and count 0.
                    for (int j = 0; j < booleanList.size(); j++) {
                        if (booleanList.get(j)) {
                            //记录选中总数及最后一个的位置
                            selectedCount++;
                            lastSelected = j;
                        }
                    }
                    if (onItemClickListener != null) {
                        //只回传最后一个选中的位置
                        onItemClickListener.onItemClick(v, lastSelected, selectedCount);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        holder.recordView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A second long press while selection mode is on does nothing, yet returning true
                // still consumes it, so no tap fires along with it.
                if (!inLongClick && !settingsLock) {
                    inLongClick = true;
                    int position = holder.getAdapterPosition();
                    //默认传进位置，已选
                    booleanList.set(position, true);
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(v, position);
                    }
                    // Rebinds every row so all check boxes appear at once, not just the pressed
                    // one.
                    notifyDataSetChanged();
                }
                return true;
            }
        });
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Record r = recordList.get(position);

        //长按功能未开启,选择框不显示
        if (!inLongClick) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (booleanList.get(position)) {
                holder.checkBox.setImageResource(R.mipmap.ic_checked);
            } else {
                holder.checkBox.setImageResource(R.mipmap.ic_uncheck);
            }
        }
        String s = TimeUtil.stampToDate(r.getTime());
        String[] j = s.split(" ");
        //是否需要显示日期与总额
        if (sumOfInList[position] > 0 || sumOfOutList[position] > 0) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(j[0]);
            holder.sum.setVisibility(View.VISIBLE);
            holder.sum.setText((settingsRMB ? "支出：¥" : "支出：") + DataUtil.getMoneyDecimal(sumOfOutList[position]) + "  "
                    + (settingsRMB ? "收入：¥" : "收入：") + DataUtil.getMoneyDecimal(sumOfInList[position]) + " ");
        } else {
            holder.date.setVisibility(View.GONE);
            holder.sum.setVisibility(View.GONE);
        }
        //如果类型是收入，显示收入样式; 如果是支出，显示支出样式
        if (recordTypeDao.getInOrOutByTypeId(r.getTypeId()) == 0) {
            // Context.getColor(int) needs API 23, which the TargetApi annotation on this method
            // declares.
            holder.record.setBackgroundColor(mContext.getColor(R.color.inOrange));
            holder.value.setText((settingsRMB ? "+¥" : "+ ") + DataUtil.getMoneyDecimal(r.getValue()));
        } else {
            holder.record.setBackgroundColor(mContext.getColor(R.color.outBlue));
            holder.value.setText((settingsRMB ? "-¥" : "- ") + DataUtil.getMoneyDecimal(r.getValue()));
        }
        holder.type.setText(recordTypeDao.getNameByTypeId(r.getTypeId()));
        holder.remark.setText(r.getRemark());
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

        ImageView checkBox;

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

            checkBox = itemView.findViewById(R.id.check_box);

            value = itemView.findViewById(R.id.tv_value_item);
            remark = itemView.findViewById(R.id.tv_remark_item);
            type = itemView.findViewById(R.id.tv_type_item);
            time = itemView.findViewById(R.id.tv_time_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int amount);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Sets one false flag per record; calling it again clears every selection, which
     * setInLongClick alone does not do.
     */
    public void initBooleanList() {
        booleanList = new ArrayList<>();
        for (int i = 0; i < recordList.size(); i++) {
            booleanList.add(false);
        }
    }

    //得到日支出、收入
    public void initSumList() {
        // Keeps two running totals, one for income and one for expense. The first pass stores a
        // finished day's totals at the next day's first index and the last day's totals at index
        // size. The second pass moves each back to the previous marker. Example with dates A
        // (income 10), A (expense 3), B (expense 4): after the first pass income is [0,0,10,0] and
        // expense is [0,0,3,4]; after the second, income is [10,0,0,0] and expense is [3,0,4,0].
        sumOfInList = new double[recordList.size() + 1];
        sumOfOutList = new double[recordList.size() + 1];

        for (int i = 0; i < recordList.size(); i++) {
            sumOfInList[i] = 0;
            sumOfOutList[i] = 0;
        }

        double sumOfIn = 0, sumOfOut = 0;
        for (int i = 0; i < recordList.size(); i++) {
            Record thisRecord = recordList.get(i);
            String thisTime = TimeUtil.stampToDate(thisRecord.getTime());
            // Records of one day must sit next to each other, and the formatted time must contain
            // a space or substring throws.
            String thisDate = thisTime.substring(0, thisTime.indexOf(' '));

            if (i == 0) {
                if (recordTypeDao.getInOrOutByTypeId(thisRecord.getTypeId()) == 0) {
                    sumOfIn = thisRecord.getValue();
                } else {
                    sumOfOut = thisRecord.getValue();
                }
            } else {
                Record lastRecord = recordList.get(i - 1);
                String lastTime = TimeUtil.stampToDate(lastRecord.getTime());
                String lastDate = lastTime.substring(0, lastTime.indexOf(' '));
                //不同日
                if (!thisDate.equals(lastDate)) {
                    sumOfInList[i] = sumOfIn;
                    sumOfOutList[i] = sumOfOut;
                    // On a new day the running total of the other kind is reset to zero so it does
                    // not carry into the next day.
                    if (recordTypeDao.getInOrOutByTypeId(thisRecord.getTypeId()) == 0) {
                        sumOfIn = thisRecord.getValue();
                        sumOfOut = 0;
                    } else {
                        sumOfOut = thisRecord.getValue();
                        sumOfIn = 0;
                    }
                } else {  //同日
                    if (recordTypeDao.getInOrOutByTypeId(thisRecord.getTypeId()) == 0) {
                        sumOfIn += thisRecord.getValue();
                    } else {
                        sumOfOut += thisRecord.getValue();
                    }
                }
            }

            if (i == (recordList.size() - 1)) {
                sumOfInList[i + 1] = sumOfIn;
                sumOfOutList[i + 1] = sumOfOut;
            }
        }

        //把每日总额前移到当日第一条记录的位置
        int lastSumIndex = 0;
        for (int i = 0; i < sumOfOutList.length; i++) {
            if (sumOfOutList[i] > 0 || sumOfInList[i] > 0) {
                sumOfInList[lastSumIndex] = sumOfInList[i];
                sumOfOutList[lastSumIndex] = sumOfOutList[i];

                sumOfInList[i] = 0;
                sumOfOutList[i] = 0;

                lastSumIndex = i;
            }
        }
    }

    public boolean isInLongClick() {
        return inLongClick;
    }

    /**
     * Does not touch booleanList, so turning selection mode off leaves old flags in place until
     * they are reset, and check boxes change only when rows are rebound.
     */
    public void setInLongClick(boolean inLongClick) {
        this.inLongClick = inLongClick;
    }

    /**
     * Returns the selection flag at position i; throws for an index outside the list built by
     * initBooleanList.
     */
    public Boolean getBooleanListI(int i) {
        return booleanList.get(i);
    }

    public void setBooleanListI(int i, boolean b) {
        booleanList.set(i, b);
    }

    public int getBooleanListSize() {
        return booleanList.size();
    }

}
