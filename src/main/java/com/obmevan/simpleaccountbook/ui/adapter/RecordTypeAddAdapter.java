/*
 * Shows record categories as selectable labels and highlights the one at selectedIndex, which
 * starts at the value given by the caller. A tap reports the position to the listener, then moves
 * the highlight there and rebinds every row. An entry named "✚" always keeps the unselected style,
 * even at selectedIndex.
 */
package com.obmevan.simpleaccountbook.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.RecordType;

import java.util.List;

//分类 适配器
public class RecordTypeAddAdapter extends RecyclerView.Adapter<RecordTypeAddAdapter.ViewHolder> {
    private Context mContext;
    private List<RecordType> recordTypeList;

    /**
     * Plain position index with no bounds check; a value outside the list leaves every item
     * unhighlighted.
     */
    private int selectedIndex;

    //管理item单击
    public OnItemClickListener onItemClickListener;

    public RecordTypeAddAdapter(Context mContext, List<RecordType> recordTypeList, OnItemClickListener onItemClickListener, int selectedIndex) {
        this.mContext = mContext;
        this.recordTypeList = recordTypeList;
        this.onItemClickListener = onItemClickListener;
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.recordTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null) {
                    // The listener runs before selectedIndex changes, so during the callback the
                    // old index is still set.
                    onItemClickListener.onItemClick(v, position);
                }
                //记录选中类型位置
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    /**
     * Context.getColor needs API 23, as the TargetApi annotation states.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordType recordType = recordTypeList.get(position);
        holder.name.setText(String.valueOf(recordType.getName()));
        //设置类型选中状态的样式
        if (selectedIndex == position && !recordType.getName().equals("✚")) {
            // Each branch sets both text color and background because rows are reused and would
            // otherwise keep the other state's styling.
            holder.name.setTextColor(mContext.getColor(R.color.md_white_1000));
            holder.name.setBackground(mContext.getDrawable(R.drawable.textview_selected_border));
            holder.name.setBackgroundColor(mContext.getColor(R.color.colorAccent));
        } else {
            holder.name.setTextColor(mContext.getColor(R.color.myGary));
            holder.name.setBackground(mContext.getDrawable(R.drawable.textview_unselected_border));
        }
    }

    @Override
    public int getItemCount() {
        return recordTypeList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View recordTypeView;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            recordTypeView = itemView;
            name = itemView.findViewById(R.id.tv_tname_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
