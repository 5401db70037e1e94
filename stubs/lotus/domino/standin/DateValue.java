// Stand-in for the host server's Java API (not its real code): a stored date/time value.
package lotus.domino.standin;

import java.util.Date;

public final class DateValue {
	public final Date date;
	public final boolean dateOnly, timeOnly;

	public DateValue(Date pDate, boolean pDateOnly, boolean pTimeOnly) {
		date = pDate;
		dateOnly = pDateOnly;
		timeOnly = pTimeOnly;
	}

	@Override
	public String toString() {
		String f = dateOnly ? "MM/dd/yyyy" : timeOnly ? "hh:mm:ss a" : "MM/dd/yyyy hh:mm:ss a";
		// Always formats in US style.
		return new java.text.SimpleDateFormat(f, java.util.Locale.US).format(date);
	}
}
