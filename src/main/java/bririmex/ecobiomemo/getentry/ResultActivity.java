/*
 * Shows sequence entry text taken either from a local file or from a server by accession number,
 * and lets the user save it, delete it or hand it back to the caller. onCreate picks the source
 * from the intent extras, shows a progress dialog with a Cancel button and starts a worker thread
 * that runs run(). run stores the text and messages the handler, which closes the dialog and
 * either fills the text box or shows an error that finishes the screen. The progress field also
 * marks a fetch that is still running, and the pause, resume, cancel and state-saving code all
 * rely on it.
 */
package bririmex.ecobiomemo.getentry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonDialog;

/**
 * 塩基配列、アミノ酸配列情報を表示する
 *
 */
public class ResultActivity extends Activity implements Runnable {

    /**
     * Keys shared by the caller's intent extras and this screen's saved-state bundle; KEY_STATE
     * and KEY_INPUT_TEXT are only used in the bundle.
     */
    static public String KEY_ACCESSION_NO = "accession_no";
    static public String KEY_FILE_NAME = "file_name";
    static public String KEY_STATE = "activity_state";
    static public String KEY_INPUT_TEXT = "input_text";

    /**
     * Source codes for targetToTakeFrom; INIT means no source has been chosen yet, and onCreate
     * starts a fetch only in that state.
     */
    private static int INIT = 0;
    private static int FROM_SERVER = 1;
    private static int FROM_LOCAL = 2;
    private int targetToTakeFrom = INIT;
    private String accessionNo = "";
    private String filename = "";
    private String returnedText = "";
    /**
     * Empty means no error; once a user cancel sets it, the handler keeps that message instead of
     * the manager's.
     */
    private String errorText = "";
    private ProgressDialog progress = null;
    Thread thread = null;
    private CommonDialog commonDialog = new CommonDialog();

    private EntryManager entryManager = null;

    /**
     * バックグラウンド処理の完了後に、取得した情報を画面に表示する。
     * エラーの場合はエラーメッセージを表示する。
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            EditText textContent = (EditText)findViewById(R.id.returned_text);

            // Error precedence: an earlier message such as a user cancel wins, then the manager's
            // error, then, for server fetches only, a no-result message when the response has no
            // results.
            if (errorText.equals("")) {
                errorText = entryManager.getErrorMessage();
            }
            // RESTからの情報でエラーかつ結果コードを取得できない場合はネットワークエラーか、存在しないアクセスッション指定
            if (targetToTakeFrom == FROM_SERVER && !Rest.existsResults(returnedText)
                    && errorText.equals("")) {
                errorText = getString(R.string.msgNoResult);
            }

            if (errorText.equals("")) {
                textContent.setText(returnedText);
                textContent.clearFocus();
            } else {
                showComErrorMessage();
            }
         }
     };


    /**
     * Activityの初期化 バックグラウンドタスクで塩基配列、アミノ酸配列の情報を取得
     *
     * @param  savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ソフトキーボードを非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_db_result);

        // 前画面からパラメータのアクセッション番号、ファイル名を取得
        Bundle extras = getIntent().getExtras();
        // filename stays null when the caller sent no file name, and that null is what later
        // selects a server fetch.
        accessionNo = extras.getString(KEY_ACCESSION_NO);
        filename = extras.getString(KEY_FILE_NAME);

        // A saved state restores the source, names and the displayed text. No new fetch thread is
        // started for the restored instance unless the fetch had not finished.
        if (savedInstanceState != null) {
            int savedTarget = savedInstanceState.getInt(KEY_STATE);
            // getInt yields 0 when the key is absent, and INIT (0) is also what gets saved while a
            // fetch is running; in either case the field stays INIT, so the fetch below starts
            // again.
            if (savedTarget > 0) {
                targetToTakeFrom = savedTarget;
            }
            accessionNo = savedInstanceState.getString(KEY_ACCESSION_NO);
            filename = savedInstanceState.getString(KEY_FILE_NAME);
            EditText textContent = (EditText)findViewById(R.id.returned_text);
            textContent.setText(savedInstanceState.getString(KEY_INPUT_TEXT));
        }

        // バックグランドでデーターベースまたはファイルから配列情報を取得(ネットワークで多少時間を費やす)
        if (targetToTakeFrom == INIT) {
            errorText = "";
            // Example: with no file name and accession X, the request goes to Rest with X and the
            // name used for saving becomes X plus the extension.
            if (filename != null) {
                targetToTakeFrom = FROM_LOCAL;
                entryManager = new FileManager(this);
            } else {
                targetToTakeFrom = FROM_SERVER;
                filename = accessionNo + EntryDataProvider.EXT_STRING;
                entryManager = new Rest(this);
            }
            showProgress();
            thread = new Thread(this);
            thread.start();
        }
        // Runs on both fresh and restored creation so that the Delete button matches the source.
        resetDisplay();

    }


    @Override
    protected void onPause() {
        // The dialog is only hidden, not cleared, so onResume can show it again and the handler
        // and onSaveInstanceState still see a fetch in progress.
        if (progress != null) {
            progress.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetDisplay();
        if (progress != null) {
            progress.show();
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // While the fetch still runs, its result goes to this instance, so the state is saved as
        // before it began and the recreated instance fetches again.
        boolean fetching = (progress != null);
        // The intent's file name is saved instead of the field because onCreate overwrites the
        // field for server fetches; restoring the original null makes the refetch take the server
        // branch again.
        outState.putString(KEY_FILE_NAME, fetching ? getIntent().getStringExtra(KEY_FILE_NAME) : filename);
        outState.putString(KEY_ACCESSION_NO, accessionNo);
        outState.putInt(KEY_STATE, fetching ? INIT : targetToTakeFrom);
        EditText textContent = (EditText) findViewById(R.id.returned_text);
        outState.putString(KEY_INPUT_TEXT, textContent.getText().toString());
    }

    private void resetDisplay() {
        Button btnDelete = (Button) findViewById(R.id.DeleteButton);
        // Delete is offered only when the text is backed by a local file, including after a
        // successful save.
        if (targetToTakeFrom == FROM_LOCAL) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 情報取得中の進捗ダイアログをキャンセルボタン付きで表示
     *
     */
    private void showProgress() {
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(R.string.ttlWait);
        progress.setMessage(getString(R.string.msgWait));
        // Back cannot dismiss it; the only way out is the Cancel button, which asks for
        // confirmation first.
        progress.setCancelable(false);
        progress.setButton(getString(R.string.lbCancel),
            new DialogInterface.OnClickListener() {
                // キャンセルが押されたとき
            public void onClick(DialogInterface dialog, int which) {
                stopConnection();
            }
        });
        progress.show();
    }

    /**
     * Replaces the wait dialog with one that has no Cancel button while the worker is being
     * stopped; the handler dismisses it when run finishes.
     */
    private void showCancelProgress() {
        if (progress != null) {
            progress.dismiss();
        }

        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle(R.string.ttlWait);
        progress.setMessage(getString(R.string.msgWaitCancel));
        progress.setCancelable(false);

        progress.show();
    }


    /**
     * データベースとの同期部分で、取得をキャンセルする場合に行われる
     *
     */
    private void stopConnection() {
        if (progress != null) {
            commonDialog.showYesNoDialog(this, getString(R.string.msgCancelConf),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int witch) {
                            // Clearing the flag asks the manager to stop. The thread still reaches
                            // the handler, which then shows the cancel message because errorText
                            // is no longer empty. If the fetch has already ended, progress is null
                            // and the error is shown here instead, closing the screen.
                            entryManager.setRunableFlag(false);
                            errorText = getString(R.string.msgUserCancel);
                            if (progress != null) {
                                showCancelProgress();
                            } else {
                                showComErrorMessage();
                            }
                        }
                    },
                     new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int witch) {
                            if (progress != null){
                                // Pressing the progress dialog's Cancel button closes that dialog,
                                // so declining shows it again.
                                progress.show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * 配列情報の取得、バックグラウンドで実行される
     *
     */
    public void run(){
        // Runs on the worker thread: local entries are read by file name and server entries by
        // accession number. The handler, created on the main thread, then carries the result back
        // there.
        if (targetToTakeFrom == FROM_LOCAL) {
            returnedText = entryManager.getEntry(filename);
        } else {
            returnedText = entryManager.getEntry(accessionNo);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * ボタンの選択による処理
     *
     * @param  view
     */
    public void onClickButton(View view) {

        switch (view.getId()) {

            case R.id.ReturnButton:
                    closeActivity(Activity.RESULT_CANCELED);
                    break;

            case R.id.DeleteButton:
                commonDialog.showYesNoDialog(this, getString(R.string.msgFileDelete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int witch) {
                            deleteTextFile();
                        }
                    }
                );
                break;


            case R.id.SaveButton:
                // Saving needs usable external storage; the confirmation message shows the target
                // name and folder.
                if (EntryDataProvider.checkMedia()) {
                    String message = getString(R.string.msgSave)
                            + "\n" + "ファイル名" + "\n[" + filename + "]"
                            + "\n" + "フォルダ：" + "\n[" + EntryDataProvider.MEDIA_DIR + "]";
                    commonDialog.showYesNoDialog(this, message,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int witch) {
                                    saveResultToFile();
                                }
                            }
                    );
                } else {
                    commonDialog.showErrorMessage(this,
                            getString(R.string.txtCheckStorageMedia));
                }
                break;

            case R.id.ReturnMemoButton:
                commonDialog.showYesNoDialog(this, getString(R.string.msgReturnMemo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int witch) {
                                // Only this path returns RESULT_OK; the Return button and the
                                // error dialogs return RESULT_CANCELED, and every path carries the
                                // text.
                                closeActivity(Activity.RESULT_OK);
                            }
                        }
                );
                break;

            default:
                break;
        }
    }

    /**
     * 文字列でダウンロードした配列情報をローカルストレージにテキストファイルとして保存
     *
     */
    public void saveResultToFile() {
        FileManager fileManager = new FileManager(this);
        EditText textContent = (EditText)findViewById(R.id.returned_text);
        // Saves the text box content, so any edits the user made are written rather than the
        // original download. An empty error message means success.
        fileManager.saveResultToFile(filename, textContent.getText().toString());
        if (!"".equals(fileManager.getErrorMessage())) {
            showFileErrorMessage(fileManager.getErrorMessage());
        } else {
            rescanSdcard(filename);
            Toast.makeText(this, R.string.toastSave, Toast.LENGTH_LONG).show();
            // The text is now backed by a file, which makes the Delete button visible.
            targetToTakeFrom = FROM_LOCAL;
            resetDisplay();
        }
    }

    /**
     * ローカルストレージのテキストファイルを削除
     *
     */
    private void deleteTextFile() {
        // Nothing happens for a null or empty name, and the display source is left unchanged.
        if (filename != null && !filename.isEmpty()) {
            FileManager fileManager = new FileManager(this);
            fileManager.deleteTextFile(filename);
            rescanSdcard(filename);
            Toast.makeText(this, R.string.toastDelete, Toast.LENGTH_LONG).show();
        }
    }

    private void rescanSdcard( String filename) {
        String[] paths = new String[1];
        // The media scanner is told about the path under IMAGEDIR so that the added or removed
        // file shows up in the device's media index; the completion callback does nothing.
        paths[0] = EntryDataProvider.IMAGEDIR+filename;
        MediaScannerConnection.scanFile(this, paths, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
    }

    // エラーメッセージを表示し、閉じたら画面を終了する
    private void showComErrorMessage() {
        commonDialog.showErrorMessage(this, errorText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int witch) {
                        closeActivity(Activity.RESULT_CANCELED);
                    }
                }
        );
    }

    // ファイルエラーメッセージ表示
    private void showFileErrorMessage(String errorMessage) {
        commonDialog.showErrorMessage(this, errorMessage);
    }

    private void closeActivity(int resultCode) {
        EditText textContent = (EditText)findViewById(R.id.returned_text);
        Intent intent = new Intent();
        // The current text is returned under KEY_ENTRY_DATA whatever the result code is.
        intent.putExtra(MainActivity.KEY_ENTRY_DATA, textContent.getText().toString());
        setResult(resultCode, intent);
        finish();
    }
}
