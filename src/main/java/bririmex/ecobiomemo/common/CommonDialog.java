/*
 * Builds and shows modal alert dialogs: a yes/no confirmation, an error notice and a one-button
 * notice. Each kind has an overload that takes the listeners and one that passes a listener doing
 * nothing, so that button only closes the dialog.
 */
package bririmex.ecobiomemo.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bririmex.ecobiomemo.R;

public class CommonDialog {
	public void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener onYesListenr) {
		showYesNoDialog(context, message, onYesListenr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int witch) {
					}

				});
	}

	public void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener onYesListenr,
			DialogInterface.OnClickListener onNoListenr) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(R.string.ttlConf);
		// The dialog is not cancelable, so the back key and outside taps do not close it and the
		// user must press a button.
		dlg.setCancelable(false);

		String strYes = context.getString(R.string.lbYes);
		String strNo = context.getString(R.string.lbNo);

		dlg.setMessage(message);
		// The buttons use the yes and no labels from resources.
		dlg.setPositiveButton(strYes, onYesListenr);
		dlg.setNegativeButton(strNo, onNoListenr);
		dlg.show();
	}

	public void showErrorMessage(Context context, String message) {
		showErrorMessage(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
			}

		});
	}

	public void showErrorMessage(Context context, String message, DialogInterface.OnClickListener onYesListenr) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		// The title comes from resources and the message goes in the body, unlike showConfMessage.
		dlg.setTitle(R.string.ttlError);
		String strYes = context.getString(R.string.lbYes);
		dlg.setCancelable(false);
		dlg.setMessage(message);
		dlg.setPositiveButton(strYes, onYesListenr);
		dlg.show();
	}

	public void showConfMessage(Context context, String message) {
		showConfMessage(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
			}

		});
	}

	public void showConfMessage(Context context, String message, DialogInterface.OnClickListener onYesListenr) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		// The message is set as the title, and no body text is set.
		dlg.setTitle(message);
		String strYes = context.getString(R.string.lbYes);
		dlg.setCancelable(false);
		dlg.setPositiveButton(strYes, onYesListenr);
		dlg.show();
	}
}
