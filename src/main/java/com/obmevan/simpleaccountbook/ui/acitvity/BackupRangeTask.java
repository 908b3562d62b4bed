/*
 * Works like the full backup but saves only the records between the activity's start and end
 * dates, read from year1/month1/day1 and year2/month2/day2 as the dialog's pickers left them. It
 * runs on a worker thread and names the file after both dates and the current minute. It stores
 * the result code in backupReturn and then posts message 0 to handlerBackup, whichever path the
 * try took.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.util.DataUtil;
import com.obmevan.simpleaccountbook.util.ToastUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BackupRangeTask implements Runnable {
    final MainActivity mainActivity;
    final AppCompatActivity activity;

    BackupRangeTask(MainActivity mainActivity, AppCompatActivity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            MainActivity.verifyStoragePermissions(activity);
            List<Record> records = mainActivity.recordDao.getRecord
                    (mainActivity.year1, mainActivity.month1, mainActivity.day1, mainActivity.year2, mainActivity.month2, mainActivity.day2);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            String time = formatter.format(new Date());
            // Months and days are not zero-padded, so the first of March comes out as 3-1 rather
            // than 03-01; months are already 1-based here.
            String fileName = "SimpleAccountBook_" + mainActivity.year1 + "-" + mainActivity.month1 + "-" + mainActivity.day1 +
                    "_" + mainActivity.year2 + "-" + mainActivity.month2 + "-" + mainActivity.day2 + "_" + time + ".backup";
            mainActivity.backupReturn = DataUtil.backupDatabase(mainActivity, records, fileName);
        } catch (IOException e) {
            mainActivity.backupReturn = DataUtil.FILEWRITEERROR;
        } catch (ParseException e) {
            ToastUtil.showToast(mainActivity.mContext, "数据读取出错！");
        }
        mainActivity.handlerBackup.sendEmptyMessage(0);
    }
}
