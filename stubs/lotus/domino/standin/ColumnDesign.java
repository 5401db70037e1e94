// Stand-in for the host server's Java API (not its real code): the stored design of one view column.
package lotus.domino.standin;

public final class ColumnDesign {
	public String title, itemName, formula;
	public boolean sorted, descending, categorized, resortAscending, resortDescending, hidden;
	public int timeDateFmt, dateFmt, timeFmt, numberFormat, numberDigits;

	public ColumnDesign copy() {
		ColumnDesign c = new ColumnDesign();
		c.title = title;
		c.itemName = itemName;
		c.formula = formula;
		c.sorted = sorted;
		c.descending = descending;
		c.categorized = categorized;
		c.resortAscending = resortAscending;
		c.resortDescending = resortDescending;
		c.hidden = hidden;
		c.timeDateFmt = timeDateFmt;
		c.dateFmt = dateFmt;
		c.timeFmt = timeFmt;
		c.numberFormat = numberFormat;
		c.numberDigits = numberDigits;
		return c;
	}
}
