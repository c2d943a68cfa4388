/*
 * Lets the user pick a stored entry file: the search box text becomes the last segment of
 * EntryDataProvider's content URI, the returned names fill the list, and tapping one opens
 * ResultActivity with that name. When ResultActivity returns RESULT_OK, its entry text is passed
 * on as this activity's own result. The return button finishes with RESULT_CANCELED and the text
 * held so far. The list is refreshed on each resume, on Enter in the search box and on the select
 * button.
 */
package bririmex.ecobiomemo.getentry;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.common.CommonDialog;

import java.util.ArrayList;

public class FileListActivity extends ListActivity {
	public static String KEY_ACCESSION_NO = "accession_no";
	EditText textContent = null;
	private String actionResultText = "";
	private CommonDialog commonDialog = new CommonDialog();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_db_file_list);
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; a missing KEY_ACCESSION_NO starts with an empty
		// filter, which lists every .txt file.
		String directoryName = extras.getString(KEY_ACCESSION_NO);
		if (directoryName == null)
			directoryName = "";

		textContent = (EditText) findViewById(R.id.select_text);
		textContent.setText(directoryName);
		setDir();
		// This is the same view as textContent, looked up again to attach the listeners.
		EditText txtListSearch = (EditText) findViewById(R.id.select_text);
		txtListSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// キーが離されたときだけ反応する
				// （イベントの発生回数を二分の一にできます）
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Enter filters on the trimmed text; returning false lets the key still reach
					// the EditText.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						String pattern = textContent.getText().toString()
								.trim();
						showList(pattern);
					}
				}
				// イベントを伝播させたい場合falseを返して下さい
				return false;
			}
		});
		// ｴﾃﾞｨｯﾄﾃｷｽﾄからﾌｫｰｶｽが外れたときｷｰﾎﾞｰﾄﾞをしまうようにする
		txtListSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying again here picks up files added or removed while the activity was away.
		String pattern = textContent.getText().toString().trim();
		showList(pattern);
	}

	@Override
	// 選択されたらResultActivity返還し結果表示する
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The items are the file names from selectFiles, so the tapped row is the name handed to
		// ResultActivity.
		String accessionNo = (String) l.getAdapter().getItem(position);
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra(ResultActivity.KEY_FILE_NAME, accessionNo);
		startActivityForResult(intent, 1);
	}

	// 「ResultActivity」アクティビティの返り値を取得
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 is the one used for ResultActivity; any other outcome leaves this list
		// open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// The entry text comes back under MainActivity's key and is forwarded by
				// closeActivity.
				actionResultText = extras.getString(MainActivity.KEY_ENTRY_DATA);
			}
			closeActivity(RESULT_OK);
		}
	}

	// ボタンクリックイベント呼び出しメソッド
	public void onClickButton(View v) {
		if (v.getId() == R.id.ReturnButton) {
			// 終了ボタンの処理
			closeActivity(RESULT_CANCELED);
		} else {
			switch (v.getId()) {
			case R.id.SelectButton:
				String pattern = textContent.getText().toString().trim();
				showList(pattern);
				break;
			case R.id.txtDirectoryName:
				setDir();
				break;
			default:
				break;
			}
		}
	}

	// ファイル一覧表示
	private void showList(String pattern) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, selectFiles(pattern));
		getListView().setAdapter(adapter);
		TextView messege = (TextView) findViewById(R.id.txtFileSelectMessege);
		// An empty result shows a dialog and the no-file message; otherwise the first row is
		// selected.
		if (adapter.getCount() <= 0) {
			showNoFileSelectedMessage();
			messege.setText(this.getString(R.string.msgNoFileSelected));
		} else {
			setSelection(0);
			messege.setText(this.getString(R.string.message_text3));
		}
	}

	/*
	 * 指定したﾌｫﾙﾀﾞ配下にあるﾌｧｲﾙの一覧を取得するﾒｿｯﾄﾞ
	 */
	private ArrayList<String> selectFiles(String pattern) {
		ArrayList<String> fileNames = new ArrayList<String>();
		// The pattern is appended as one encoded path segment, which the provider reads as its
		// filter.
		Uri uri = Uri.withAppendedPath(EntryDataProvider.CONTENT_URI, pattern);
		Cursor c = this.getContentResolver().query(uri, null, null, null, null);
		if ((c != null) && (c.getCount() > 0)) {
			// Copies column 0, the file name, from each row in the provider's sorted order.
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				fileNames.add(c.getString(0));
				c.moveToNext();
			}
		}
		c.close();
		return fileNames;
	}

	/*
	 * ﾃﾞｨﾚｸﾄﾘ名を表示するﾒｿｯﾄﾞ
	 */
	private void setDir() {
		TextView textDir = (TextView) findViewById(R.id.txtDbDirectoryName);
		// Shows the folder relative to the storage root, not the full path.
		textDir.setText("フォルダ：" + EntryDataProvider.MEDIA_DIR);
	}

	/*
	 * ﾌｧｲﾙが見つからないときに表示するﾒｯｾｰｼﾞﾀﾞｲｱﾛｸﾞ
	 */

	private void showNoFileSelectedMessage() {
		commonDialog.showConfMessage(this,
				getString(R.string.msgNoFileSelected));
	}

	/**
	 * Both exit paths return actionResultText, which stays empty until ResultActivity returns
	 * RESULT_OK with extras.
	 */
	private void closeActivity(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra(MainActivity.KEY_ENTRY_DATA, actionResultText);
		setResult(resultCode, intent);
		finish();
	}
}
