/*
 * Lets the user view and edit the monthly budget, the reminder threshold, two on/off options, the
 * backup folder name, and open the category screen. onCreate binds the views, initSettings copies
 * stored values from SharePreferencesUtilSettings into them, and initButton wires dialogs that
 * change only what the widgets show. Nothing is stored until onBackPressed reads the widgets back
 * and writes them, so the widgets hold the pending settings. The toolbar's back arrow also goes
 * through onBackPressed, so both ways of leaving save.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obmevan.simpleaccountbook.R;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.SharePreferencesUtilSettings;
import com.obmevan.simpleaccountbook.util.ToastUtil;

public class SettingsActivity extends BaseActivity {

    /**
     * Rows act as tap targets; each one opens a dialog, toggles its checkbox or starts another
     * screen.
     */
    private LinearLayout llBudget, llThreshold, llLock, llRMB, llFolder,llSort;
    private CheckBox cbLock, cbRMB;
    /**
     * The text of these views is the only copy of the edited budget and threshold until saving,
     * with "无" standing for no budget.
     */
    TextView tvBudget, tvThreshold;
    TextView tvFolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.toolbar =  findViewById(R.id.toolbar);
        this.llBudget = findViewById(R.id.ll_budget_actSettings);
        this.llThreshold = findViewById(R.id.ll_threshold_actSettings);
        this.llLock = findViewById(R.id.ll_lock_actSettings);
        this.llRMB = findViewById(R.id.ll_rmb_actSettings);
        this.llFolder = findViewById(R.id.ll_folder_actSettings);
        this.llSort = findViewById(R.id.ll_sort_actSettings);
        this.tvBudget = findViewById(R.id.tv_budget_actSettings);
        this.tvThreshold = findViewById(R.id.tv_threshold_actSettings);
        this.tvFolder = findViewById(R.id.tv_folder_actSettings);
        this.cbLock = findViewById(R.id.cb_lock_actSettings);
        this.cbRMB = findViewById(R.id.cb_rmb_actSettings);
        initToolbar();
        initSettings();
        initButton();
    }

    private void initToolbar() {
        this.toolbar.setTitle("设置");
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A stored budget of 0 means no budget, so both fields show "无"; otherwise a missing threshold
     * defaults to budget minus 500, floored at 0 (budget 2000 shows 1500, budget 300 shows 0).
     */
    private void initSettings() {
        int budget = SharePreferencesUtilSettings.getValue(mContext, "budget", 0);
        if (budget == 0) {
            this.tvBudget.setText("无");
            this.tvThreshold.setText("无");
        } else {
            this.tvBudget.setText(budget + "");
            this.tvThreshold.setText(SharePreferencesUtilSettings.getValue(mContext, "threshold", budget > 500 ? budget - 500 : 0) + "");
        }
        this.cbLock.setChecked(SharePreferencesUtilSettings.getValue(mContext, "lock", false));
        this.cbRMB.setChecked(SharePreferencesUtilSettings.getValue(mContext, "rmb", false));
        this.tvFolder.setText(SharePreferencesUtilSettings.getValue(mContext, "folder", "SimpleAccountBook"));
    }

    private void initButton() {
        this.llBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 1 to 9 digits; 0 clears both fields, and any other budget also resets
                // the threshold by the same rule as initSettings, e.g. 800 gives 300, dropping any
                // threshold set earlier.
                new MaterialDialog.Builder(mContext)
                        .title("设置预算")
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRangeRes(1, 9, R.color.warning)
                        .input("无预算请输入0", null, (dialog, input) -> {
                            int i = Integer.parseInt(input.toString());
                            if (i == 0) {
                                tvBudget.setText("无");
                                tvThreshold.setText("无");
                            } else {
                                tvBudget.setText(i + "");
                                tvThreshold.setText((i > 500 ? i - 500 : 0) + "");
                            }
                        }).positiveText("确定").negativeText("取消").show();
            }
        });

        this.llThreshold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold needs a budget to compare against, so it can't be set while the
                // budget shows "无".
                if(tvBudget.getText().toString().equals("无")){
                    ToastUtil.showToast(mContext, "请先设置每月预算！");
                } else {
                    new MaterialDialog.Builder(mContext)
                            .title("设置预算提醒阈值")
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .inputRangeRes(1, 9, R.color.warning)
                            .input("当每月支出达到该值时会提醒", null, (dialog, input) -> {
                                int i = Integer.parseInt(input.toString());
                                // The threshold must be strictly below the budget: with a budget
                                // of 1000, 999 is accepted and 1000 is rejected, leaving the old
                                // value.
                                if (i < Integer.parseInt(tvBudget.getText().toString())) {
                                    tvThreshold.setText(i + "");
                                } else {
                                    ToastUtil.showToast(mContext, "预算提醒阈值需小于预算值！");
                                }
                            }).positiveText("确定").negativeText("取消").show();
                }
            }
        });
        this.llLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the checkbox, so the whole row works like the
                // box itself.
                cbLock.setChecked(!cbLock.isChecked());
            }
        });
        this.llRMB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbRMB.setChecked(!cbRMB.isChecked());
            }
        });
        this.llSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SortActivity.class);
                // SortActivity opens on its first tab when this extra is true and switches to its
                // second tab only when it is false.
                intent.putExtra("type",true);
                startActivity(intent);
            }
        });
        this.llFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows up to 20 characters; a name that DataUtil.isValidFileName rejects keeps
                // the previous folder name on screen.
                new MaterialDialog.Builder(mContext)
                        .title("设置备份文件夹名")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRangeRes(0, 20, R.color.warning)
                        .input("请输入合法文件夹名", null, (dialog, input) -> {
                            String s = input.toString();
                            if (DataUtil.isValidFileName(s)) {
                                tvFolder.setText(s);
                            } else {
                                ToastUtil.showToast(mContext, "输入的文件夹名不合法！");
                            }
                        }).positiveText("确定").negativeText("取消").show();
            }
        });
    }

    /**
     * Saves the widget values and must run before super.onBackPressed finishes the activity. With
     * "无" only the budget 0 is stored and the stored threshold is left as it was; otherwise both
     * texts are parsed as numbers. RESULT_OK is returned to the caller in every case.
     */
    @Override
    public void onBackPressed() {
        String s = tvBudget.getText().toString();
        if(s.equals("无")){
            SharePreferencesUtilSettings.putValue(mContext, "budget", 0);
        } else {
            SharePreferencesUtilSettings.putValue(mContext, "budget", Integer.parseInt(s));
            SharePreferencesUtilSettings.putValue(mContext, "threshold", Integer.parseInt(tvThreshold.getText().toString()));
        }
        SharePreferencesUtilSettings.putValue(mContext, "lock", cbLock.isChecked());
        SharePreferencesUtilSettings.putValue(mContext, "rmb", cbRMB.isChecked());
        SharePreferencesUtilSettings.putValue(mContext, "folder", tvFolder.getText().toString());
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }
}
