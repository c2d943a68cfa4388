package bririmex.ecobiomemo.dailynote;

import android.app.DatePickerDialog;

/**
 * Lets the user choose a year and a month (zero-based like Calendar.MONTH); OK calls onDateSet
 * with them and day 1.
 */
public class YearMonthPickerDialogFragment extends YearPickerDialogFragment {
	public YearMonthPickerDialogFragment(int year, int month,
			DatePickerDialog.OnDateSetListener listener) {
		super(year, month, listener);
	}
}
