/*
 * Base for activities: it locks portrait orientation, sets mContext to the activity and creates
 * both DAOs in onCreate, so subclasses may use recordDao, recordTypeDao and mContext only after
 * calling super.onCreate. Subclasses assign toolbar themselves.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected RecordDao recordDao;
    protected RecordTypeDao recordTypeDao;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = this;
        recordDao = new RecordDao();
        recordTypeDao = new RecordTypeDao();
    }
}
