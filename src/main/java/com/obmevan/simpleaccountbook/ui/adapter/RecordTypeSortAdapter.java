/*
 * Binds a list of RecordType items to rows that show each type's name, and hands taps on a row's
 * edit icon to a caller-supplied listener together with that row's adapter position. The
 * constructor keeps the given list reference itself, so the item count and bound names follow
 * whatever the caller later puts in that list once RecyclerView is told to refresh.
 */
package com.obmevan.simpleaccountbook.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.RecordType;

import java.util.List;

/**
 * 分类管理的RecyclerView 的适配器
 */

public class RecordTypeSortAdapter extends RecyclerView.Adapter<RecordTypeSortAdapter.ViewHolder> {

    private Context mContext;
    private List<RecordType> recordTypeList;
    /**
     * Public and may be null; the click handler checks it before each call, so a null listener
     * simply ignores edit taps.
     */
    public OnEditClickListener editClickListener;

    public interface OnEditClickListener {
        /**
         * @param v        编辑按钮的view
         * @param position 要修改类型的位置
         */
        void onEditClick(View v, int position);
    }

    /**
     * Looks up the name text and edit icon once per inflated row so binding does not repeat
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View recordTypeView;
        TextView name;
        ImageView edit;

        public ViewHolder(View recordTypeView) {
            super(recordTypeView);
            this.recordTypeView = recordTypeView;
            name = recordTypeView.findViewById(R.id.tv_type_name_item);
            edit = recordTypeView.findViewById(R.id.img_edit_item);
        }
    }

    public RecordTypeSortAdapter(Context context, List<RecordType> recordTypeList, OnEditClickListener clickListener) {
        mContext = context;
        this.recordTypeList = recordTypeList;
        editClickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sort, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Attached once when the holder is created rather than in onBindViewHolder, so a recycled
        // holder keeps a single listener. The position is read when the click happens because the
        // holder may by then show a different item. It is passed on unchecked, so it can be
        // RecyclerView.NO_POSITION (-1) while a layout is pending.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (editClickListener != null) {
                    editClickListener.onEditClick(v, adapterPosition);
                }
            }
        });
        return holder;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordType recordType = recordTypeList.get(position);
        holder.name.setText(String.valueOf(recordType.getName()));

    }

    @Override
    public int getItemCount() {
        // Reads the size of the held list on each call, so list changes made elsewhere appear only
        // after a notify call.
        return recordTypeList.size();
    }
}
