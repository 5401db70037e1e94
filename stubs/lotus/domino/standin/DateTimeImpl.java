// Stand-in for the host server's Java API (not its real code): a date/time value handed to callers.
package lotus.domino.standin;

import java.util.Calendar;
import java.util.Date;

import lotus.domino.DateTime;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class DateTimeImpl implements DateTime {
	private Date mDate;
	private boolean mDateOnly, mTimeOnly;

	private DateTimeImpl(DateValue pValue) {
		mDate = new Date(pValue.date.getTime());
		mDateOnly = pValue.dateOnly;
		mTimeOnly = pValue.timeOnly;
	}

	public static DateTimeImpl of(Session pSession, DateValue pValue) {
		return new DateTimeImpl(pValue);
	}

	public DateValue value() {
		return new DateValue(new Date(mDate.getTime()), mDateOnly, mTimeOnly);
	}

	private void add(int pField, int pAmount) {
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);
		c.add(pField, pAmount);
		mDate = c.getTime();
	}

	@Override
	public Date toJavaDate() throws NotesException {
		return new Date(mDate.getTime());
	}

	@Override
	public void setAnyTime() throws NotesException {
		mDateOnly = true;
		mTimeOnly = false;
	}

	@Override
	public void setAnyDate() throws NotesException {
		mTimeOnly = true;
		mDateOnly = false;
	}

	@Override
	public void adjustHour(int pHours) throws NotesException {
		add(Calendar.HOUR_OF_DAY, pHours);
	}

	@Override
	public void adjustDay(int pDays) throws NotesException {
		add(Calendar.DAY_OF_MONTH, pDays);
	}

	/**
	 * Does nothing in this stub. Domino's convertToZone changes the zone the value is shown in;
	 * here the time strings stay in the JVM's default zone.
	 */
	@Override
	public void convertToZone(int pZone, boolean pDst) throws NotesException {
	}

	@Override
	public int timeDifference(DateTime pOther) throws NotesException {
		return (int) ((mDate.getTime() - pOther.toJavaDate().getTime()) / 1000);
	}

	@Override
	public String getLocalTime() throws NotesException {
		return value().toString();
	}

	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return value().toString();
	}
}
