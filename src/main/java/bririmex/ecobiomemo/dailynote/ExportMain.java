/*
 * Exports notes to text files, plus copies of their images, for a chosen period and set of tags.
 * The user picks a range mode (year, month, day or all), steps through or picks the period, and
 * may select tags; setDate keeps mCurDate, mFromDate and mToDate in step with the period shown.
 * Confirming an export shows a spinner and starts a worker thread. That thread builds a selection
 * from mCurDate, mToDate and searchTags, queries NoteProvider and writes each row. When the worker
 * finishes, it posts to handler, which dismisses the spinner and shows the finished text on the UI
 * thread.
 */
package bririmex.ecobiomemo.dailynote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonDialog;
import bririmex.ecobiomemo.getentry.EntryDataProvider;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportMain extends Activity implements Runnable {

    /**
     * These range mode values double as indexes into rbSelectSerachIds, so both orders must match.
     */
    final static int LIST_YEAR = 0;
    final static int LIST_MONTH = 1;
    final static int LIST_DAY = 2;
    final static int LIST_ALL = 3;
    /**
     * The period label uses the year, month and day formats. mFmtFilename gives fixed-width digits
     * down to milliseconds, so export names sort by note time.
     */
    SimpleDateFormat mFmtYearMonthDay = new SimpleDateFormat("yyyy年 MM月dd日");
    SimpleDateFormat mFmtYearMonth = new SimpleDateFormat("yyyy年 MM月");
    SimpleDateFormat mFmtYear = new SimpleDateFormat("yyyy年");
    SimpleDateFormat mFmtFilename = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    /**
     * mCurDate is the start of the shown period and mFromDate the start of the previous period.
     * mToDate is the start of the next period, which is also the exclusive end of the current one.
     */
    Calendar mFromDate = null;
    Calendar mCurDate = null;
    Calendar mToDate = null;
    Cursor mCursor;

    private int[] rbSelectSerachIds = {R.id.rbSearchYear, R.id.rbSearchMonth, R.id.rbSearchDay, R.id.rbSearchAll};

    /**
     * The range mode starts at month and changes only through the selectSearch dialog.
     */
    int listDateIndex = LIST_MONTH;

    private ArrayList<Integer> searchTags = null;

    private CommonDialog commonDialog = new CommonDialog();

    private ProgressDialog progress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        // Sets the period bounds from now before any export can read them; the worker uses
        // mCurDate and mToDate without null checks.
        setDate(Calendar.getInstance());
        // An empty list means no tag filter is applied.
        searchTags = new ArrayList<Integer>();

        //テキストファイル名および、画像ファイル名を表示
        TextView textFile = (TextView) findViewById(R.id.txtExportFileName);
        textFile.setText("テキストファイル名：\n" + getString(R.string.txtExportPre) + "メモの日時" + getString(R.string.txtExportSuf) + "\n"
                + "画像ファイル名：\n" + getString(R.string.txtExportPre) + "メモの日時" + getString(R.string.txtExportImgSuf));

        //画像もテキストも同じ場所に書き込むのでどのフォルダに書き込まれるか表示
        TextView textDir = (TextView) findViewById(R.id.txtDirectoryName);
        textDir.setText("書き込み先フォルダ：\n" + EntryDataProvider.MEDIA_DIR);
    }

    /**
     * Dispatches clicks by view id. Prev and next pass mFromDate or mToDate, the starts of the
     * adjacent periods, to setDate, which moves the view by one period; for example, in month mode
     * on March, prev moves to February.
     */
    public void clickButton(View view) {
        if (view.getId() == R.id.btnSelectSearch) {
            //日付選択
            selectSearch();
        } else if (view.getId() == R.id.btnSelectSearchTag) {
            //tag選択
            selectSearchTag();
        } else if (view.getId() == R.id.btnPrevMonth) {
            //検索日付を1段小さくする
            setDate(mFromDate);
        } else if (view.getId() == R.id.btnNextMonth) {
            //検索日付を1段大きくする
            setDate(mToDate);
        } else if (view.getId() == R.id.btnReturn) {
            //終了
            closeActivity();
        } else if (view.getId() == R.id.btnExport) {
            // Storage is checked before asking to confirm. The progress line is cleared so an
            // earlier finished message does not linger during the new export.
            if (EntryDataProvider.checkMedia()) {
                TextView progressText = (TextView) findViewById(R.id.txtWriteingProgress);
                progressText.setText("");
                progressText.invalidate();

                //確認ダイヤログを表示
                commonDialog.showYesNoDialog(
                        this,
                        getString(R.string.txtExportConf),
                        new DialogInterface.OnClickListener() {
                            // The export runs only after Yes is pressed; No just closes the
                            // dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                //処理を実行
                                exportText();
                            }
                        }
                );
            } else {
                commonDialog.showErrorMessage(this, getString(R.string.txtCheckStorageMedia));
            }
        } else if (view.getId() == R.id.txtListMonth) {
            // The picker opens on today's date, not on the period currently shown.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // No picker opens in LIST_ALL mode, where this label is hidden anyway.
            if (listDateIndex == LIST_MONTH) {
                //月指定のダイアログを表示
                YearMonthPickerDialogFragment dialog = new YearMonthPickerDialogFragment(year, month, mDatePickListner);
                dialog.show(getFragmentManager(), "dialog");
            } else if (listDateIndex == LIST_YEAR) {
                //年指定のダイアログを表示
                YearPickerDialogFragment dialog = new YearPickerDialogFragment(year, mDatePickListner);
                dialog.show(getFragmentManager(), "dialog");
            } else if (listDateIndex == LIST_DAY) {
                //日指定のダイアログを表示
                DatePickerDialog dialog = new DatePickerDialog(this, mDatePickListner, year, month, day);
                dialog.show();
            }
        }
    }

    /**
     * Maps a checked radio id to its position in rbSelectSerachIds, which is the range mode. An
     * unmatched id, including -1 when nothing is checked, gives 0, which is year mode.
     */
    private int getDispListId(int id) {
        int index = 0;
        for (int i = 0; i < rbSelectSerachIds.length; ++i) {
            if (id == rbSelectSerachIds[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void selectSearch() {
        View dview = LayoutInflater.from(this).inflate(R.layout.dialog_search, null);
        final RadioGroup rgSelect = (RadioGroup) dview.findViewById(R.id.rgSelectSearch);
        // Pre-checks the button of the current mode so the dialog opens on it.
        RadioButton rbSelect = (RadioButton) rgSelect.findViewById(rbSelectSerachIds[listDateIndex]);
        rbSelect.setChecked(true);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.txtSearchDateTitle))
                .setIcon(R.drawable.icon)
                .setView(dview)
                .setPositiveButton(getString(R.string.lbClose), new DialogInterface.OnClickListener() {
                    // Applying a mode also resets the period to the one that contains the current
                    // moment.
                    public void onClick(DialogInterface dialog, int which) {
                        //日付選択を変更
                        listDateIndex = getDispListId(rgSelect.getCheckedRadioButtonId());
                        setDate(Calendar.getInstance());
                    }
                })
                .show();
    }

    private void selectSearchTag() {
        View dview = LayoutInflater.from(this).inflate(R.layout.dialog_searchtag, null);
        final LinearLayout layout = (LinearLayout) dview.findViewById(R.id.lbSearchTags);
        NoteUtils.setTagNoListForLayout(layout, searchTags);

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.txtSearchTagTitle))
                .setIcon(R.drawable.icon)
                .setView(dview)
                .setPositiveButton(getString(R.string.lbSet), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //検索するタグを保存
                        searchTags = NoteUtils.getTagNoListFromLayout(layout);
                        showTagText();
                    }
                })
                .setNegativeButton(getString(R.string.lbClear), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //選択したタグをクリア
                        searchTags.clear();
                        showTagText();
                    }
                })
                .show();
    }

    private DatePickerDialog.OnDateSetListener mDatePickListner = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // getInstance keeps the current time of day here; the setYear, setMonth and setDay
            // methods and setDate then zero the time fields.
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            setDate(cal);
        }
    };

    //検索または出力対象のタグを表示
    private void showTagText() {
        // An empty tag text leaves the label blank, without the prefix.
        String strTags = NoteUtils.getTagText(this, searchTags);
        if (strTags.length() > 0) {
            strTags = "Tag:" + strTags;
        }

        TextView searchTagsText = (TextView) findViewById(R.id.txtSearchTags);
        searchTagsText.setText(strTags);
    }

    private void exportText() {
        // The spinner is shown on the UI thread before the worker starts, and handler dismisses it
        // when the worker ends.
        showProgress();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A new thread is created for each export and runs run() below.
     */
    Thread thread = null;

    @Override
    public void run() {
        // Runs on the worker thread; the empty message to handler signals completion once
        // searchAndWrite returns.
        searchAndWrite();
        handler.sendEmptyMessage(0);
    }

    //検索日付とTagで検索
    private void searchAndWrite() {
        // Builds the SQL selection. In month mode for March, mCurDate is 1 March 00:00:00.000 and
        // mToDate is 1 April, giving the clause start <= DATE and DATE < end in milliseconds, a
        // half-open range. With all mode and no tags, where stays empty.
        String where = "";

        if (listDateIndex != LIST_ALL) {
            if (where.length() > 0) {
                where += " AND ";
            }
            where += mCurDate.getTimeInMillis() + " <= " + "DATE" + " and " +
                    "DATE" + " < " + mToDate.getTimeInMillis();
        }

        //検索対象のタグの指定
        if (searchTags.size() > 0) {
            // Joins the tag clause to the date clause with AND only when a date clause already
            // exists.
            if (where.length() > 0) {
                where += " AND ";
            }
            String strTags = "";
            for (Integer searchTag : searchTags) {
                if (strTags.length() > 0) {
                    strTags += " AND ";
                }
                // Tags are ANDed, so a note must contain every selected tag. Each number is padded
                // to two digits after '#'; for example, tag 5 matches '%#05%'.
                strTags += " SEARCH_TAG LIKE '%#" + String.format("%02d", searchTag) + "%' ";
            }
            where += "(" + strTags + ")";
        }

        // Releases any cursor left from an earlier export before querying again.
        if (mCursor != null) {
            stopManagingCursor(mCursor);
            mCursor.close();
            mCursor = null;
        }

        // Rows are sorted by DATE ascending, so files are written oldest first.
        mCursor = managedQuery(NoteProvider.CONTENT_URI,
                null,
                where,
                null,
                "DATE");

        // moveToFirst is false for an empty result, so nothing is written and only the finished
        // message follows.
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                long date = mCursor.getLong(mCursor.getColumnIndex("DATE"));
                String content = mCursor.getString(mCursor.getColumnIndex("CONTENTS"));
                String imageUri = mCursor.getString(mCursor.getColumnIndex("IMAGEURL"));
                // The name is prefix + date as yyyyMMddHHmmssSSS + suffix. Notes whose dates
                // format identically get the same name, and mode "w" overwrites the earlier file.
                String filename = getString(R.string.txtExportPre) + mFmtFilename.format(date) + getString(R.string.txtExportSuf);
                writeText(filename, content);

                // Only notes with an image URL get an image copy. It takes the same date-based
                // name as the text file, but with the image suffix.
                if (imageUri != null) {
                    String imagename = getString(R.string.txtExportPre) + mFmtFilename.format(date) + getString(R.string.txtExportImgSuf);
                    copyImage(imageUri, imagename, date);
                }
            } while (mCursor.moveToNext());
        }

        // Closes the cursor right after use, so the activity does not hold it between exports.
        if (mCursor != null) {
            stopManagingCursor(mCursor);
            mCursor.close();
            mCursor = null;
        }
    }

    //テキストファイルに内容を書き込み
    private void writeText(String filename, String text) {
        OutputStream os = null;
        BufferedWriter bw = null;

        try {
            // The target is EntryDataProvider's content URI with the file name appended, and mode
            // "w" overwrites an existing file.
            Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, filename);
            os = getContentResolver().openOutputStream(uri, "w");
            bw = new BufferedWriter(new OutputStreamWriter(os));
            bw.write(text);
            bw.flush();
            // The rescan runs after flush, so the scanned file holds the full text.
            rescanSdcard(filename);
        } catch (FileNotFoundException fe) {
            showWriteError();
        } catch (IOException ioe) {
            showWriteError();
        } finally {
            // Each close has its own try, so a failure closing one stream still lets the other
            // close run, and each failure shows the error dialog.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ioe) {
                    showWriteError();
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ioe) {
                    showWriteError();
                }
            }
        }
    }

    //画像ファイルをコピー
    private void copyImage(String srcUriString, String filename, long date) {
        // Any exception, including an unparseable URI, shows the write error dialog. A false
        // result from NoteUtils.copyImage only skips the rescan.
        try {
            Uri srcUri = Uri.parse(srcUriString);
            Uri destUri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, filename);

            boolean isOK = NoteUtils.copyImage(this, srcUri, destUri);
            if (isOK) {
                rescanSdcard(filename);
            }
        } catch (Exception ex) {
            showWriteError();
        }
    }

    // Called on the worker thread, so the dialog is shown on the UI thread.
    private void showWriteError() {
        runOnUiThread(new Runnable() {
            public void run() {
                commonDialog.showErrorMessage(ExportMain.this, getString(R.string.msgFileWriteError));
            }
        });
    }

    //書き込んだファイルが、即時SDカードから確認できるようにする
    private void rescanSdcard(String filename) {
        // Text and image files both use EntryDataProvider.IMAGEDIR joined directly with the file
        // name.
        String[] paths = new String[]{EntryDataProvider.IMAGEDIR + filename};
        MediaScannerConnection.scanFile(
                this, paths, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // The scan result is ignored; the scan only makes the file visible in the
                    // media store.
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    //一覧の日付を設定
    private void setDate(Calendar cal) {
        // Shows or hides the label and arrows by mode, then sets the label and recomputes the
        // bounds. In LIST_ALL no bounds are recomputed, and the query does not use them.
        TextView textview = (TextView) findViewById(R.id.txtListMonth);

        Button btnPrev = (Button) findViewById(R.id.btnPrevMonth);
        Button btnNext = (Button) findViewById(R.id.btnNextMonth);

        if (listDateIndex == LIST_ALL) {
            textview.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            textview.setVisibility(View.VISIBLE);
            btnPrev.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
        }

        // Period bounds start at millisecond 0, whatever the caller's Calendar holds.
        cal.set(Calendar.MILLISECOND, 0);
        // cal is changed in place and kept as mCurDate, so a caller passing mFromDate or mToDate
        // hands over that object.
        switch (listDateIndex) {
            case LIST_YEAR: {
                textview.setText(mFmtYear.format(cal.getTime()));
                setYear(cal);
                break;
            }
            case LIST_MONTH: {
                textview.setText(mFmtYearMonth.format(cal.getTime()));
                setMonth(cal);
                break;
            }
            case LIST_DAY: {
                textview.setText(mFmtYearMonthDay.format(cal.getTime()));
                setDay(cal);
                break;
            }
        }
    }

    /**
     * For example, a cal in May of year Y gives mCurDate 1 January Y at 00:00:00, mFromDate 1
     * January Y-1 and mToDate 1 January Y+1.
     */
    private void setYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        mCurDate = cal;
        mCurDate.set(year, 0, 1, 0, 0, 0);
        mFromDate = (Calendar) mCurDate.clone();
        mFromDate.add(Calendar.YEAR, -1);
        mToDate = (Calendar) mCurDate.clone();
        mToDate.add(Calendar.YEAR, 1);
    }

    private void setMonth(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);

        mCurDate = cal;
        // Setting the day to 1 before adding months avoids end-of-month clamping: 31 March becomes
        // 1 March, which gives from 1 February and to 1 April.
        mCurDate.set(year, month, 1, 0, 0, 0);
        mFromDate = (Calendar) mCurDate.clone();
        mFromDate.add(Calendar.MONTH, -1);
        mToDate = (Calendar) mCurDate.clone();
        mToDate.add(Calendar.MONTH, 1);
    }

    private void setDay(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        mCurDate = cal;
        // Adding to Calendar.DATE rolls over month and year ends; the last day of December gives
        // mToDate 1 January of the next year.
        mCurDate.set(year, month, day, 0, 0, 0);
        mFromDate = (Calendar) mCurDate.clone();
        mFromDate.add(Calendar.DATE, -1);
        mToDate = (Calendar) mCurDate.clone();
        mToDate.add(Calendar.DATE, 1);
    }

    //処理中のダイアログ表示
    private void showProgress() {
        // A new spinner is created for each export; handler later dismisses it and sets it to
        // null.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(R.string.ttlWait);
        progress.setMessage(getString(R.string.txtExportMessage));
        progress.show();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there. The dialog is
     * dismissed once and nulled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }

            // The finished text shows even when some files failed, since each failure has already
            // raised its own error dialog.
            TextView progressText = (TextView) findViewById(R.id.txtWriteingProgress);
            progressText.setText(getString(R.string.txtExportEndMessage));
            progressText.invalidate();
        }
    };
}
