/*
 * Builds a dialog that lays out NumberPickers in a row: a year from 1900 to 2100 and, only when a
 * month of 0 or more was given, a month shown as 1 to 12. OK reads the pickers back and reports
 * through the listener with day 1. The month is turned back to zero-based, and it is 0 when there
 * is no month picker. Cancel only closes the dialog.
 */
package bririmex.ecobiomemo.dailynote;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import bririmex.ecobiomemo.R;

/**
 * Lets the user choose a year; its OK button calls the listener's onDateSet with that year, month
 * 0 and day 1. YearMonthPickerDialogFragment adds a month picker to the same dialog.
 */
public class YearPickerDialogFragment extends DialogFragment {
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH; -1 when no month is chosen.
	 */
	private int mMonth;
	private DatePickerDialog.OnDateSetListener mListener;
	NumberPicker mYearPicker;
	NumberPicker mMonthPicker;

	public YearPickerDialogFragment(int year, DatePickerDialog.OnDateSetListener listener) {
		this(year, -1, listener);
	}

	YearPickerDialogFragment(int year, int month, DatePickerDialog.OnDateSetListener listener) {
		mYear = year;
		mMonth = month;
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		mYearPicker = addPicker(layout, 1900, 2100, mYear);
		if (mMonth >= 0) {
			// Shown one-based, so month 11 (December) appears as 12.
			mMonthPicker = addPicker(layout, 1, 12, mMonth + 1);
		}
		return new AlertDialog.Builder(getActivity())
				.setView(layout)
				.setPositiveButton(R.string.lbSet, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picker value 12 becomes 11 again for December.
						int month = (mMonthPicker == null) ? 0 : mMonthPicker.getValue() - 1;
						// The DatePicker argument is null because no DatePicker is involved.
						mListener.onDateSet(null, mYearPicker.getValue(), month, 1);
					}
				})
				.setNegativeButton(R.string.lbCancel, null)
				.create();
	}

	private NumberPicker addPicker(LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(getActivity());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// Called after the range is set, so a year such as 2025 fits within 1900..2100.
		picker.setValue(value);
		layout.addView(picker);
		return picker;
	}
}
