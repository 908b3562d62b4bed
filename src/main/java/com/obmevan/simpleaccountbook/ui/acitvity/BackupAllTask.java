/*
 * Runs on a worker thread to back up every record to a file named after the current minute. It
 * stores the result code in the activity's backupReturn, then posts message 0 so handlerBackup
 * reports it on the main thread.
 */
package com.obmevan.simpleaccountbook.ui.acitvity;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.util.DataUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BackupAllTask implements Runnable {
    final MainActivity mainActivity;
    final AppCompatActivity activity;

    BackupAllTask(MainActivity mainActivity, AppCompatActivity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            MainActivity.verifyStoragePermissions(activity);
            List<Record> records = mainActivity.recordDao.getAllRecord();
            // yyyyMMddHHmm has minute precision, so two backups made in the same minute get the
            // same file name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            String time = formatter.format(new Date());
            mainActivity.backupReturn =
                    DataUtil.backupDatabase(mainActivity, records, "SimpleAccountBook_" + time + ".backup");
        } catch (IOException e) {
            mainActivity.backupReturn = DataUtil.FILEWRITEERROR;
        }
        mainActivity.handlerBackup.sendEmptyMessage(0);
    }
}
