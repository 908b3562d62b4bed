/*
 * Manages bill categories for two tabs, expense (inOrOut 1) and income (inOrOut 0): listing them
 * by ranking, adding, renaming, reordering by drag, and deleting by swipe with undo. recordTypes
 * holds every type from recordTypeDao, deleted ones included, sorted by ranking; refreshMes
 * filters it by tab into showRecordTypes, which backs a newly built adapter. A swipe removes a
 * type only from showRecordTypes and queues it; clearView then shows an undo Snackbar, and the
 * database deletion runs only when that Snackbar closes without its action. Drag moves edit
 * showRecordTypes in place, and the new order is saved once the drag ends.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.ui.adapter.RecordTypeSortAdapter;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.litepal.LitePal;

public class SortActivity extends BaseActivity implements RecordTypeSortAdapter.OnEditClickListener {
    private RecyclerView rcvSort;
    private TabLayout tabLayout;
    /**
     * 0 selects the expense tab and 1 the income tab; the add dialog and refreshMes both read it.
     */
    int tabIndex;
    /**
     * Set by onMove and cleared in clearView, so a whole drag writes the order only once.
     */
    private boolean afterMove;
    List<RecordType> recordTypes = new ArrayList<>();
    private List<RecordType> showRecordTypes = new ArrayList<>();
    private RecordTypeSortAdapter recordTypeSortAdapter;
    /**
     * Holds swiped types between onSwiped and clearView, which takes them out one at a time,
     * capacity 5.
     */
    private BlockingQueue<RecordType> queue = new ArrayBlockingQueue<>(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        this.toolbar = findViewById(R.id.toolbar);
        this.tabLayout = findViewById(R.id.tl_tab_actSort);
        this.rcvSort = findViewById(R.id.rcv_actSort);
        initToolbar();
        // Tabs are set up before the list loads; a false "type" extra may switch to the income tab
        // right away, which runs refreshMes on the still-empty recordTypes.
        initTabLayout();
        initTouch();
        try {
            initRecyclerView();
        } catch (ParseException e) {
            ToastUtil.showToast(this, "数据读取出错！");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Reloads every type and sorts it by ascending ranking so that the filtered lists keep that
     * order; callers show a toast if the load throws ParseException.
     */
    final void initRecyclerView() throws ParseException {
        this.recordTypes = recordTypeDao.getAllRecordType();
        Collections.sort(recordTypes, new Comparator<RecordType>() {
            @Override
            public int compare(RecordType o1, RecordType o2) {
                return Integer.compare(o1.getRanking(), o2.getRanking());
            }
        });
        refreshMes();
    }

    /**
     * Builds a new list and a new adapter on every call, so any earlier adapter position no longer
     * applies. Only types with isDel 0 and the current tab's inOrOut are kept. The list goes to
     * SortAndUpdateAllRecordType in ranking order before it is shown.
     */
    final void refreshMes() {
        showRecordTypes = new ArrayList<>();
        if (tabIndex == 1) {
            for (int i = 0; i < recordTypes.size(); i++) {
                RecordType temp = recordTypes.get(i);
                if (temp.getInOrOut() == 0 && temp.getIsDel() == 0) {
                    showRecordTypes.add(temp);
                }
            }
        } else {
            for (int i = 0; i < recordTypes.size(); i++) {
                RecordType temp = recordTypes.get(i);
                if (temp.getInOrOut() == 1 && temp.getIsDel() == 0) showRecordTypes.add(temp);
            }
        }
        recordTypeDao.SortAndUpdateAllRecordType(showRecordTypes);
        recordTypeSortAdapter = new RecordTypeSortAdapter(this, showRecordTypes, this);
        rcvSort.setLayoutManager(new LinearLayoutManager(this));
        rcvSort.setAdapter(recordTypeSortAdapter);
        rcvSort.setHasFixedSize(true);
        recordTypeSortAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort_toolbar, menu);
        return true;
    }

    private void initToolbar() {
        this.toolbar.setTitle("账单类型管理");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Names are 1 to 4 characters. A new type gets ranking recordTypes.size() + 1,
                // counting deleted types and both kinds, so with 7 stored types it gets 8. A
                // matching name of the same kind that is still active only gives a toast. If that
                // match is deleted, it is restored with the new ranking and the list is reloaded.
                new MaterialDialog.Builder(mContext)
                        .title("添加分类")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRangeRes(1, 4, R.color.warning)
                        .input("分类名称", null, (dialog, input) -> {
                            int inOrOut = tabIndex == 0 ? 1 : 0;
                            int ranking = recordTypes.size() + 1;
                            int i = 0;
                            for (; i < recordTypes.size(); i++) {
                                RecordType recordType = recordTypes.get(i);
                                if (input.toString().equals(recordType.getName())
                                        && inOrOut == recordType.getInOrOut()) {
                                    if (recordType.getIsDel() == 0)
                                        ToastUtil.showToast(mContext, "已有该账单类型！");
                                    else {
                                        recordTypeDao.recoverRecordType(recordType.getId(), ranking); //实际是恢复
                                        try {
                                            initRecyclerView();
                                        } catch (ParseException e) {
                                            ToastUtil.showToast(mContext, "数据读取出错！");
                                        }
                                        ToastUtil.showToast(mContext, "添加成功！");
                                    }
                                    break;
                                }
                            }
                            // i reaches the list size only when the loop ended without a break,
                            // meaning no type of this kind has that name.
                            if (i == recordTypes.size()) {
                                recordTypeDao.addRecordType(input.toString(), inOrOut, ranking);
                                // The row just added is read back from the database so that
                                // recordTypes holds the saved object.
                                recordTypes.add(LitePal.findLast(RecordType.class));
                                ToastUtil.showToast(mContext, "添加成功！");
                            }
                            refreshMes();
                        }).positiveText("确定").negativeText("取消").show();
                return false;
            }
        });
    }

    private void initTabLayout() {
        String[] tabTitle = {"支出", "收入"};
        for (int i = 0; i < tabTitle.length; i++) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(tabTitle[i]));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
                refreshMes();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The extra defaults to true, which stays on the expense tab; only false switches to the
        // income tab.
        if (!getIntent().getBooleanExtra("type", true))
            this.tabLayout.getTabAt(1).select();
    }

    @Override
    public void onEditClick(View view, int position) {
        // position indexes showRecordTypes, the list the adapter was built from.
        RecordType temp = showRecordTypes.get(position);
        new MaterialDialog.Builder(mContext)
                .title("编辑分类")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .inputRangeRes(1, 4, R.color.warning)
                .input("分类名称", temp.getName(), (dialog, input) -> {
                    int inOrOut = temp.getInOrOut();
                    int ranking = temp.getRanking();
                    int i = 0;
                    for (; i < recordTypes.size(); i++) {
                        RecordType recordType = recordTypes.get(i);
                        if (input.toString().equals(recordType.getName())
                                && inOrOut == recordType.getInOrOut()) {
                            if (recordType.getIsDel() == 0)
                                ToastUtil.showToast(mContext, "已有该账单类型！");
                            else {
                                recordTypeDao.recoverRecordType(recordType.getId(), ranking); //实际是恢复
                                recordTypeDao.deleteRecordType(temp.getId());
                                List<Record> records = recordDao.getAllRecord();
                                for (int j = 0; j < records.size(); j++)
                                    if (records.get(j).getTypeId() == temp.getId()) {
                                        records.get(j).setTypeId(recordType.getId());
                                        records.get(j).save();
                                    }
                                try {
                                    initRecyclerView();
                                } catch (ParseException e) {
                                    ToastUtil.showToast(mContext, "数据读取出错！");
                                }
                                ToastUtil.showToast(mContext, "编辑成功！");
                            }
                            break;
                        }
                    }
                    if (i == recordTypes.size()) {
                        temp.setName(input.toString());
                        temp.save();
                        ToastUtil.showToast(mContext, "编辑成功！");
                    }
                    refreshMes();
                }).positiveText("确定").negativeText("取消").show();
    }

    private void initTouch() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // Items can be dragged vertically to reorder and swiped horizontally to delete.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                // Each drag step swaps the two adjacent entries and moves the rows on screen;
                // saving waits until clearView.
                Collections.swap(showRecordTypes, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                recordTypeSortAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                afterMove = viewHolder.getAdapterPosition() != target.getAdapterPosition();
                return false;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int i) {
                // Only the shown list changes here; the database is left alone so the deletion can
                // still be undone.
                int position = viewHolder.getAdapterPosition();
                RecordType delRecordType = showRecordTypes.get(position);
                showRecordTypes.remove(position);
                recordTypeSortAdapter.notifyItemRemoved(position);
                queue.add(delRecordType);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (afterMove) {
                    recordTypeDao.SortAndUpdateAllRecordType(showRecordTypes);
                    afterMove = false;
                }
                if (!queue.isEmpty()) {
                    RecordType recordType = queue.remove();
                    Snackbar snackbar = Snackbar.make(rcvSort, "已删除此账单类型（已有账单保留）", Snackbar.LENGTH_LONG);
                    snackbar.setAction("撤销", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ranking is 1-based, so ranking 3 goes back to index 2, or to the
                            // end when the list has shrunk below it since. When it returns to
                            // index 0 the list scrolls to the top to show it.
                            int index = Math.min(recordType.getRanking() - 1, showRecordTypes.size());
                            showRecordTypes.add(index, recordType);
                            recordTypeSortAdapter.notifyItemInserted(index);
                            if (recordType.getRanking() == 1) rcvSort.smoothScrollToPosition(0);
                        }
                    });
                    snackbar.setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            // Any close other than tapping undo, such as a timeout or a newer
                            // Snackbar, commits the deletion. The remaining shown types are
                            // re-ranked, and isDel is set on the in-memory object so that
                            // refreshMes and the add and edit dialogs treat it as deleted.
                            if (event != DISMISS_EVENT_ACTION) {
                                recordTypeDao.deleteRecordType(recordType.getId());
                                recordTypeDao.SortAndUpdateAllRecordType(showRecordTypes);
                                recordType.setIsDel(1);
                            }
                        }
                    });
                    snackbar.show();
                }
            }
        });
        // Drag and swipe only take effect once the helper is attached to the list.
        itemTouchHelper.attachToRecyclerView(this.rcvSort);
    }

}
