package bririmex.ecobiomemo.getentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import bririmex.ecobiomemo.R;

/**
 * Takes an accession number and either fetches its entry (ResultActivity) or lists the local
 * files whose names contain it (FileListActivity). Text that either returns with RESULT_OK is
 * handed on to the caller under KEY_ENTRY_DATA.
 */
public class MainActivity extends Activity {
	public static String KEY_ENTRY_DATA = "entry_data";
	private static final int ACTION_RESULT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getentry);
	}

	public void onClickButton(View view) {
		String accessionNo = ((EditText) findViewById(R.id.txtAccessionNo)).getText().toString().trim();
		switch (view.getId()) {
		case R.id.btnGetentry:
			Intent result = new Intent(this, ResultActivity.class);
			result.putExtra(ResultActivity.KEY_ACCESSION_NO, accessionNo);
			startActivityForResult(result, ACTION_RESULT);
			break;
		case R.id.btnFileList:
			Intent fileList = new Intent(this, FileListActivity.class);
			fileList.putExtra(FileListActivity.KEY_ACCESSION_NO, accessionNo);
			startActivityForResult(fileList, ACTION_RESULT);
			break;
		case R.id.btnReturn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTION_RESULT && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent();
			intent.putExtra(KEY_ENTRY_DATA, data.getStringExtra(KEY_ENTRY_DATA));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
