/*
 * Saves account record types and a given list of records to a delimited text file in a folder on
 * external storage, loads such a file back into the database, checks file names and formats money
 * amounts. A backup file holds the types section, then "@@@", then the records section. Within
 * each section, entries are joined by "###" and fields by "&&&". Restore reads the sections in the
 * same order and saves the types first, because each record's type id is then checked against
 * database rows through LitePal. Both operations report their outcome as one of the int codes
 * below rather than by throwing, except that backupDatabase lets an IOException escape.
 */
package com.obmevan.simpleaccountbook.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obmevan.simpleaccountbook.bean.Record;
import com.obmevan.simpleaccountbook.bean.RecordType;
import com.obmevan.simpleaccountbook.dao.RecordDao;
import com.obmevan.simpleaccountbook.dao.RecordTypeDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DataUtil {
    /**
     * Status codes returned by backupDatabase and restoreDatabase; callers compare the result
     * against these values.
     */
    public static int FILENOTFOUND = 0;
    public static int FILEWRITEERROR = 1;
    public static int FILEREADERROR = 2;
    public static int FILEWRITEOK = 3;
    public static int FILEREADOK = 4;

    public static int backupDatabase(Context context, List<Record> records, String fileName) throws IOException {
        // The folder name is read from the "folder" setting, falls back to "SimpleAccountBook",
        // and sits directly under the external storage root.
        String folderName = SharePreferencesUtilSettings.getValue(context, "folder", "SimpleAccountBook");
        File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + folderName);
        Log.d("backup", file.toString() + File.separator + fileName);
        FileOutputStream fos;
        try {
            // mkdir creates only the last directory level; if the folder still cannot be opened,
            // FileOutputStream throws FileNotFoundException, which is reported as FILENOTFOUND.
            if (!(file.exists() || file.isDirectory())) {
                file.mkdir();
            }
            fos = new FileOutputStream(file.toString() + File.separator + fileName);
        } catch (FileNotFoundException e) {
            return FILENOTFOUND;
        }

        // Example output: "Food&&&1&&&0&&&0###Salary&&&0&&&1&&&0@@@2&&&12.5&&&T&&&lunch", with
        // types written as name, inOrOut, ranking, isDel and records written as typeId, value,
        // time, remark.
        StringBuffer sb = new StringBuffer();
        RecordTypeDao recordTypeDao = new RecordTypeDao();
        try {
            List<RecordType> recordTypes = recordTypeDao.getAllRecordType();
            for (int i = 0; i < recordTypes.size(); i++) {
                RecordType type = recordTypes.get(i);
                sb.append(type.getName());
                sb.append("&&&");
                sb.append(type.getInOrOut());
                sb.append("&&&");
                sb.append(type.getRanking());
                sb.append("&&&");
                sb.append(type.getIsDel());
                // "###" goes only between entries, so neither section ends with a separator.
                if (i != recordTypes.size() - 1) {
                    sb.append("###");
                }
                Log.d("sizeee", sb.toString());
            }
            sb.append("@@@");
            for (int i = 0; i < records.size(); i++) {
                Record record = records.get(i);
                sb.append(record.getTypeId());
                sb.append("&&&");
                sb.append(record.getValue());
                sb.append("&&&");
                sb.append(record.getTime());
                sb.append("&&&");
                sb.append(record.getRemark());
                if (i != records.size() - 1) {
                    sb.append("###");
                }
                Log.d("sizeee", sb.toString());
            }
            fos.write(sb.toString().getBytes());
        } catch (ParseException e) {
            return FILEWRITEERROR;
        } finally {
            fos.close();
        }
        return FILEWRITEOK;
    }

    public static int restoreDatabase(Context context, String filePath) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {       //在fileinputstream过程中可能发生文件找不到错误
            Log.e("fuck3",e.toString());
            return FILENOTFOUND;
        }
        try {
            // Uses available() as the file length and reads the whole file in a single read call.
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            fis.close();
            // A limit of -1 keeps trailing empty strings, so a backup with no records still yields
            // sections[1] as "". A file without "@@@" has no sections[1], and the resulting
            // exception is caught below as FILEWRITEERROR.
            String[] sections = new String(bytes, "UTF-8").split("@@@", -1);  //utf-8没问题
            Log.d("sizaaa", sections[0]);
            String[] recordType = sections[0].split("###");
            List<RecordType> recordTypeList = new ArrayList<>();
            for (int i = 0; i < recordType.length; i++) {
                String[] fields = recordType[i].split("&&&");
                // The empty entry produced by an empty section is skipped, as is any entry without
                // exactly four fields.
                if (!recordType[i].equals("") && fields.length == 4) {
                    RecordType restoredType = new RecordType();
                    restoredType.setName(fields[0]);
                    restoredType.setInOrOut(Integer.valueOf(fields[1]));
                    restoredType.setRanking(Integer.valueOf(fields[2]));
                    restoredType.setIsDel(Integer.valueOf(fields[3]));
                    recordTypeList.add(restoredType);
                }
            }
            RecordTypeDao recordTypeDao = new RecordTypeDao();
            // Types are saved before records are built because the LitePal lookups below read
            // these rows from the database.
            recordTypeDao.restore(recordTypeList);

            String[] records = sections[1].split("###");
            List<Record> recordList = new ArrayList<>();
            for (int i = 0; i < records.length; i++) {
                String[] record = records[i].split("&&&");
                // Three fields means an empty remark, because split drops trailing empty strings:
                // "1&&&5.0&&&T&&&" splits into 3 parts.
                if (!records[i].equals("") && record.length >= 3) {
                    Record restoredRecord = new Record();
                    int typeId = Integer.valueOf(record[0]);
                    restoredRecord.setTypeId(typeId);
                    // typeId is used as a 1-based position in the file's type list. If the name at
                    // that position differs from the database row with the same id, the record is
                    // moved to the first row that matches both name and inOrOut. For example, if
                    // id 2 is "Salary" in the file but "Food" in the database, the record gets the
                    // id of the "Salary" row.
                    Log.d("sadqwe1", recordTypeList.get(typeId - 1).getName() + " " + LitePal.find(RecordType.class, typeId).getName());
                    if (!recordTypeList.get(typeId - 1).getName().equals(LitePal.find(RecordType.class, typeId).getName())) {
                        Log.d("sadqwe2", recordTypeList.get(typeId - 1).getName() + " " + LitePal.find(RecordType.class, typeId).getName());
                        restoredRecord.setTypeId(LitePal.where("name = ? and inOrOut = ?",
                                recordTypeList.get(typeId - 1).getName(),
                                recordTypeList.get(typeId - 1).getInOrOut() + "").find(RecordType.class).get(0).getId());
                    }
                    restoredRecord.setValue(Double.valueOf(record[1]));
                    restoredRecord.setTime(Long.valueOf(record[2]));
                    if (record.length == 3) {
                        restoredRecord.setRemark("");
                    } else {
                        restoredRecord.setRemark(record[3]);
                    }
                    recordList.add(restoredRecord);
                }
            }
            RecordDao recordDao = new RecordDao();
            recordDao.restore(recordList);
        } catch (IOException e) {   //在read的过程中可能发生io异常
            Log.e("fuck1",e.toString());
            return FILEREADERROR;
        }catch (Exception e){
            Log.e("fuck2",e.toString());
            return FILEWRITEERROR;
        }
        return FILEREADOK;
    }

    //文件名不能以空白开头,不能含非法字符,不能以点或空白结尾
    public static boolean isValidFileName(String fileName) {
        // The first character must not be whitespace or one of \ / : * ? " < >; middle characters
        // may also be plain spaces; the last character additionally must not be a dot. Because a
        // first and a last character are both required, a name needs at least two characters, so
        // "a" is rejected.
        return fileName != null && fileName.length() <= 255
                && fileName.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
    }

    public static String getMoneyDecimal(double value) {
        DecimalFormat format;
        // A fractional part below 1e-10 counts as whole. For example, 12.0 gives "12", 12.5 gives
        // "12.50" and 1234.567 gives "1,234.57". For negative values floor rounds down, so -2.5
        // leaves 0.5 and is shown with decimals.
        if (1e-10 > value-Math.floor(value)) {   //考虑惊人的误差
            format = new DecimalFormat("#,##0");
        } else {
            format = new DecimalFormat("#,##0.00");
        }
        return format.format(value);
    }
}
