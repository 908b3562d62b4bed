/*
 * Screen that either adds a new bill record or edits an existing one, whose id, typeId, time,
 * value and remark arrive in the extras. onCreate binds the views and then runs initToolbar,
 * initButton, initEditText, initData and initRecycleView in that order. The income/expense radio
 * buttons pick which record types refreshMes shows in a four-column grid, the text fields and the
 * date/time dialogs fill value and the year-to-min fields, and onSave builds a Record from this
 * shared state. Tapping the grid's last entry opens SortActivity, and a RESULT_OK reply reloads
 * the types.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.ui.adapter.RecordTypeAddAdapter;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.EditTextUtil;
import com.obmevan.simpleaccountbook.util.TimeUtil;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AddActivity extends BaseActivity implements RecordTypeAddAdapter.OnItemClickListener {

    private RadioButton rbIn, rbOut;
    private EditText edValue, edRemark;
    private ImageView ivValueCancel, ivRemarkCancel;
    TextView tvDate, tvTime;
    /**
     * Date and time of the record; month runs 1 to 12, unlike Calendar and DatePicker, which count
     * months from 0.
     */
    int year, month, day, hour, min;
    private RecyclerView rcv;
    /**
     * Position in showRecordTypes of the marked type; the adapter is built with it, and refreshMes
     * keeps it only while it points at a real type.
     */
    private int selectedIndex;
    /**
     * Every type from the DAO, sorted by ranking; showRecordTypes is the filtered view of it for
     * the checked direction, plus one placeholder entry at the end.
     */
    private List<RecordType> recordTypes = new ArrayList<>();
    private List<RecordType> showRecordTypes = new ArrayList<>();
    /**
     * Amount text without commas, and the only amount source onSave reads.
     */
    private String value;
    /**
     * Four columns; the span lookup makes each entry take one of them.
     */
    private GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
    private RecordTypeAddAdapter recordTypeAddAdapter;
    /**
     * Id of the type saved with the record; refreshMes and onItemClick keep it in step with
     * selectedIndex.
     */
    private int selectTypeId;
    /**
     * Extras of the starting intent in edit mode, null when adding; every add/edit branch tests
     * it.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        toolbar = findViewById(R.id.toolbar);
        // Extras become the bundle unless the intent carries "add" as true, so any extras without
        // that flag, not only a full record, put the screen in edit mode.
        if (getIntent() != null && !getIntent().getBooleanExtra("add", false))
            bundle = getIntent().getExtras();
        if (bundle != null) {
            toolbar.setTitle(R.string.edit);
        } else {
            toolbar.setTitle(R.string.add);
        }

        rbIn = findViewById(R.id.rb_in_actAdd);
        rbOut = findViewById(R.id.rb_out_actAdd);
        edValue = findViewById(R.id.et_value_actAdd);
        edRemark = findViewById(R.id.et_remark_actAdd);
        ivValueCancel = findViewById(R.id.iv_valueClear_actAdd);
        ivRemarkCancel = findViewById(R.id.iv_remarkClear_actAdd);
        tvDate = findViewById(R.id.tv_date_actAdd);
        tvTime = findViewById(R.id.tv_time_actAdd);
        rcv = findViewById(R.id.rcv_actAdd);
        selectedIndex = 0;
        // The order matters: initButton checks a radio button from the "inOrOut" extra, initData
        // may then override it with the edited record's type direction, and initRecycleView runs
        // last because refreshMes reads which radio button is checked.
        initToolbar();
        initButton();
        initEditText();
        initData();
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
        //从数据库获取数据并进行排序
        recordTypes = recordTypeDao.getAllRecordType();
        // Ascending ranking, so lower values come first in the grid.
        Collections.sort(recordTypes, new Comparator<RecordType>() {
            @Override
            public int compare(RecordType o1, RecordType o2) {
                return Integer.compare(o1.getRanking(), o2.getRanking());
            }
        });

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        // The first pass selects index 0 or keeps selectedIndex in range; in edit mode a second
        // pass below marks the record's type.
        refreshMes();
        if (bundle != null) {
            selectTypeId = bundle.getInt("typeId");
            int i = 0;
            // The search stops before the last entry, the placeholder, so i reaching size - 1
            // means the id was not found. Example: types with ids 7, 3, 9 plus the placeholder
            // give size 4; typeId 9 stops at i = 2 and refreshMes re-marks it, while typeId 5 runs
            // to i = 3 and the record falls back to id 7.
            for (; i < showRecordTypes.size() - 1; i++) {
                if (showRecordTypes.get(i).getId() == selectTypeId) {
                    selectedIndex = i;
                    refreshMes();
                    break;
                }
            }
            if (i == showRecordTypes.size() - 1)
                selectTypeId = showRecordTypes.get(0).getId();
        }
    }

    /**
     * 在RecycleView中作点击事件
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // The last position is the placeholder entry: it opens SortActivity instead of being
        // selected, passing true for expense, and request code 0 is what onActivityResult waits
        // for.
        if (position == showRecordTypes.size() - 1) {
            Intent intent = new Intent(this, SortActivity.class);
            intent.putExtra("type", rbOut.isChecked());
            startActivityForResult(intent, 0);
        } else {
            // Only the index and id change here; the grid is not rebuilt.
            selectedIndex = position;
            selectTypeId = showRecordTypes.get(position).getId();
        }
    }

    /**
     * 刷新AddActivity中RecycleView的显示内容
     */
    private void refreshMes() {
        // Rebuilt from recordTypes on each call, keeping ranking order; inOrOut 0 means income and
        // 1 means expense, and entries with a non-zero isDel are left out.
        showRecordTypes = new ArrayList<>();
        if (rbIn.isChecked()) {
            for (int i = 0; i < recordTypes.size(); i++) {
                RecordType recordType = recordTypes.get(i);
                if (recordType.getInOrOut() == 0 && recordType.getIsDel() == 0)
                    showRecordTypes.add(recordType);
            }
        } else {
            for (int i = 0; i < recordTypes.size(); i++) {
                RecordType recordType = recordTypes.get(i);
                if (recordType.getInOrOut() == 1 && recordType.getIsDel() == 0)
                    showRecordTypes.add(recordType);
            }
        }
        // The placeholder is appended after filtering so it always ends the list, which
        // onItemClick and the edit-mode search rely on; no id is set on it.
        RecordType tempRecordType = new RecordType();
        tempRecordType.setName("\u271a");
        tempRecordType.setInOrOut(0);
        tempRecordType.setRanking(0);
        tempRecordType.setIsDel(0);
        showRecordTypes.add(tempRecordType);

        // Resets to the first entry when the index is 0 or past the last real type. For example,
        // with 3 real types the size is 4, so an index of 5 left over from a longer list gives 5
        // >= 3 and falls back to 0. The id always follows the marked entry of the new list.
        if (selectedIndex == 0 || selectedIndex >= showRecordTypes.size() - 1) {
            selectedIndex = 0;
        }
        selectTypeId = showRecordTypes.get(selectedIndex).getId();
        // A new adapter is made on every refresh with the current list and the marked index.
        recordTypeAddAdapter = new RecordTypeAddAdapter(this, showRecordTypes, this, selectedIndex);
        rcv.setAdapter(recordTypeAddAdapter);
        rcv.setLayoutManager(gridLayoutManager);
        rcv.setHasFixedSize(true);
        recordTypeAddAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_toolbar, menu);
        return true;
    }

    /**
     * 配置Toolbar功能
     */
    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (bundle != null) {
            toolbar.setTitle("编辑账单记录");
        } else {
            toolbar.setTitle("添加账单记录");
        }
        /*设置Toolbar返回按钮和菜单按钮*/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item saves; returning false does not mark the item as consumed.
                onSave();
                return false;
            }
        });
    }

    /**
     * 保存时的处理程序
     */
    private void onSave() {
        // value is the amount text with commas removed. It starts as "", so an untouched amount
        // field stops here, as does a lone ".".
        if (value.length() == 0 || value.equals(".")) {
            ToastUtil.showToast(mContext, "请输入金额！");
            return;
        }
        if (Double.parseDouble(value) <= 0) {
            ToastUtil.showToast(mContext, "输入的金额应大于0！");
            return;
        }

        Record record = new Record();
        record.setValue(Double.parseDouble(value));
        if (edRemark.getText().length() == 0)
            record.setRemark("无");
        else
            record.setRemark(edRemark.getText().toString());
        // The type saved is whichever one is marked in the grid at this moment.
        record.setTypeId(selectTypeId);

        long time;
        try {
            // month is 1-based here, as initData and the date dialog keep it.
            time = TimeUtil.getDayMill(year, month, day, hour, min);
        } catch (ParseException e) {
            ToastUtil.showToast(mContext, "读取输入日期出错！");
            return;
        }
        record.setTime(time);
        // With a bundle, the record with the "id" extra is updated instead of a new row being
        // saved. A failure shows its toast and keeps the screen open; otherwise both paths set
        // RESULT_OK and finish.
        if (bundle != null) {

            try {
                record.update(bundle.getLong("id"));
            } catch (Exception e) {
                ToastUtil.showToast(mContext, "编辑记录出错！");
                return;
            }
            ToastUtil.showToast(mContext, "编辑记录成功！");
            setResult(RESULT_OK, new Intent());
        } else {
            try {
                record.save();
            } catch (Exception e) {
                ToastUtil.showToast(mContext, "添加记录出错！");
                return;
            }
            ToastUtil.showToast(mContext, "添加记录成功！");
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * 初始化按钮
     */
    private void initButton() {

        // An "inOrOut" extra of 2 starts on income; any other value, or none, starts on expense.
        // initData may change this in edit mode.
        if (getIntent() != null && getIntent().getIntExtra("inOrOut", 0) == 2) {
            rbIn.setChecked(true);
        } else {
            rbOut.setChecked(true);
        }

        // The clear icons stay hidden until their field has text.
        ivValueCancel.setVisibility(View.INVISIBLE);
        ivRemarkCancel.setVisibility(View.INVISIBLE);
        // setFlags replaces every paint flag, so anti-aliasing is turned back on after it.
        tvDate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvDate.getPaint().setAntiAlias(true);
        tvTime.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTime.getPaint().setAntiAlias(true);

        // Switching direction rebuilds the grid for the other set of types; selectedIndex carries
        // over only if it still fits.
        rbOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbOut.setChecked(true);
                refreshMes();
            }
        });
        rbIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbIn.setChecked(true);
                refreshMes();
            }
        });
        ivValueCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edValue.setText("");
                ivValueCancel.setVisibility(View.INVISIBLE);
            }
        });
        ivRemarkCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edRemark.setText("");
                ivRemarkCancel.setVisibility(View.INVISIBLE);
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker changes are kept in picked; only the positive button copies them into
                // year, month and day and refreshes the label, so a cancelled pick is dropped.
                int[] picked = {year, month, day};
                MaterialDialog dialogAdd = new MaterialDialog.Builder(mContext)
                        .title("设置账单日期")
                        .customView(R.layout.dialog_date_calendar, false)
                        .onPositive((dialog, which) -> {
                            year = picked[0];
                            month = picked[1];
                            day = picked[2];
                            tvDate.setText(String.format("%d年 %02d月 %02d日", year, month, day));
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();
                View view = dialogAdd.getCustomView();
                DatePicker datePicker = view.findViewById(R.id.datePicker_calendar);
                // The picker is bounded by a minimum and a maximum date built on one Calendar,
                // whose time of day stays at the current one.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2000);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                datePicker.setMinDate(calendar.getTimeInMillis());
                calendar.set(Calendar.YEAR, 2050);
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, 31);
                datePicker.setMaxDate(calendar.getTimeInMillis());
                // DatePicker counts months from 0, so the stored month is lowered by one here and
                // raised by one in the listener; March is 3 in this class and 2 in the picker.
                datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        picked[0] = year;
                        picked[1] = monthOfYear + 1;
                        picked[2] = dayOfMonth;
                    }
                });
            }
        });
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the date, only the positive button takes the picked time.
                int[] picked = {hour, min};
                MaterialDialog dialogAdd = new MaterialDialog.Builder(mContext)
                        .title("设置账单时间")
                        .customView(R.layout.dialog_time, false)
                        .onPositive((dialog, which) -> {
                            hour = picked[0];
                            min = picked[1];
                            tvTime.setText(String.format("%02d点 %02d分", hour, min));
                        })
                        .positiveText("设置")
                        .negativeText("取消")
                        .show();
                View view = dialogAdd.getCustomView();
                TimePicker timePicker = view.findViewById(R.id.timePicker);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(min);
                // The 24-hour view keeps hour in 0 to 23, the same range initData takes from
                // Calendar.HOUR_OF_DAY.
                timePicker.setIs24HourView(true);
                // The listener is added after the start values are set, and picked already holds
                // them, so confirming an unchanged picker keeps the same time.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int h, int m) {
                        picked[0] = h;
                        picked[1] = m;
                    }
                });
            }
        });
    }

    /**
     * 初始化金额和备注文本框
     */
    private void initEditText() {
        // The IME's Go action on either field saves at once; returning false leaves the event to
        // the default handling as well.
        edValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    onSave();
                }
                return false;
            }
        });
        edRemark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_GO) {
                    onSave();
                }
                return false;
            }
        });

        EditTextUtil editTextUtil = new EditTextUtil(edValue, 9, 2);
        value = "";
        // Shows the clear icon only while the amount field has text.
        editTextUtil.setOnEmptyListener(new EditTextUtil.OnEmptyListener() {
            @Override
            public void onEmpty() {
                ivValueCancel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNoEmpty() {
                ivValueCancel.setVisibility(View.VISIBLE);
            }
        });
        editTextUtil.setOnBeforeAfterChangedListener(new EditTextUtil.OnBeforeAfterChangedListener() {
            @Override
            public void onBeforeAfterChanged(String editable) {
                // Commas are dropped so that Double.parseDouble in onSave can read grouped text,
                // e.g. "1,234.50" becomes "1234.50".
                value = editable.replaceAll(",", "");
            }
        });
        // The remark field toggles its own clear icon after each change.
        edRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (edRemark.getText().length() > 0) {
                    ivRemarkCancel.setVisibility(View.VISIBLE);
                } else {
                    ivRemarkCancel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 加载数据并展示在页面上，初始化时间日期控件
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // In edit mode the calendar takes the record's time and the fields are filled from the
        // extras; when adding, it stays at the current moment.
        if (bundle != null) {
            calendar.setTime(new Date(bundle.getLong("time")));
            // The direction comes from the stored type, not from the "inOrOut" extra: 1 checks
            // expense, and anything else checks income.
            int inOrOut = recordTypeDao.getInOrOutByTypeId(bundle.getInt("typeId"));
            if (inOrOut == 1)
                rbOut.setChecked(true);
            else
                rbIn.setChecked(true);
            edValue.setText(DataUtil.getMoneyDecimal(bundle.getDouble("value")));
            edRemark.setText(bundle.getString("remark"));
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; adding 1 keeps month in 1 to 12, so January is stored as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);

        tvDate.setText(String.format("%d年 %02d月 %02d日", year, month, day));
        tvTime.setText(String.format("%02d点 %02d分", hour, min));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK reply to request 0 reloads and re-sorts all types; in edit mode
        // initRecycleView again marks the record's original type.
        if (resultCode == RESULT_OK && requestCode == 0) {
            try {
                initRecycleView();
            } catch (ParseException e) {
                ToastUtil.showToast(this, "数据读取出错！");
            }
        }
    }
}
