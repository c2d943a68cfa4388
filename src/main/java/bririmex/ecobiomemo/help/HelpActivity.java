/*
 * Shows the help screen, filling one text view with the folder and file extension from which text
 * files can be read, and closes when the Return button is pressed.
 */
package bririmex.ecobiomemo.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bririmex.ecobiomemo.R;
import bririmex.ecobiomemo.getentry.EntryDataProvider;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        TextView textDir = ( TextView ) findViewById( R.id.txtHelpExternalPath );

        // The folder and extension come from EntryDataProvider, so the help text matches the
        // values the entry code uses.
        textDir.setText(
                EntryDataProvider.MEDIA_DIR + "のフォルダからテキストファイル(拡張子が" +
                        EntryDataProvider.EXT_STRING + "のファイル)" +
                        "が読み込めます。"
        );
    }

    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.btnReturn:
                closeActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 呼び出し画面に戻る。
     */
    private void closeActivity() {
        finish();
    }
}
