// Stand-in for the host server's Java API (not its real code): a view, built from its design over the database's documents.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;

public class ViewImpl implements View {
	// one row of the view: a document (once per category it falls in) or a category
	static final class Row {
		Note mNote; // null for a category
		int mIndent;
		List<List<Object>> mRaw; // per design column: the store values (String, Double, DateValue)
		Object[] mCatValues; // per categorized column: the category value of this row
		Row mParent;
		int mChildren;
		String mDocNumber;

		boolean isCategory() {
			return mNote == null;
		}

		boolean isLive() {
			return mNote == null || !mNote.isDeleted();
		}
	}

	private final Database mDb;
	private final Note mNote;
	private final ViewDesign mDesign;
	private boolean mAutoUpdate = true;
	private int mResortCol = -1;
	private boolean mResortAsc = true;
	private List<Row> mRows;
	private long mBuiltAt, mBuiltIdSum;
	private int mBuiltCount;
	private Set<Note> mFtHits;
	private List<Row> mFtRows;

	protected ViewImpl(Database pDb, Note pNote) {
		mDb = pDb;
		mNote = pNote;
		if (!(pNote.design instanceof ViewDesign)) {
			ViewDesign d = new ViewDesign();
			List<Object> t = pNote.getValues("$TITLE");
			d.name = t.isEmpty() ? "" : NoteItem.text(t.get(0));
			for (int i = 1; i < t.size(); i++) {
				d.aliases.add(NoteItem.text(t.get(i)));
			}
			pNote.design = d;
		}
		mDesign = (ViewDesign) pNote.design;
		// a name given as "name|alias|..." keeps only the name; the rest are aliases
		if (mDesign.name != null && mDesign.name.indexOf('|') >= 0) {
			String[] parts = mDesign.name.split("\\|");
			mDesign.name = parts[0].trim();
			for (int i = 1; i < parts.length; i++) {
				if (!mDesign.isNamed(parts[i].trim())) {
					mDesign.aliases.add(parts[i].trim());
				}
			}
		}
		if (mDesign.aliases == null) {
			mDesign.aliases = new ArrayList<>();
		}
		if (mDesign.columns == null) {
			mDesign.columns = new ArrayList<>();
		}
	}

	public static View open(Database pDb, Note pViewNote) {
		return pViewNote == null ? null : new ViewImpl(pDb, pViewNote);
	}

	public static View createView(Database pDb, String pName, String pSelection, View pTemplate) throws NotesException {
		Db store = ((DatabaseImpl) pDb).getDb();
		ViewDesign d = new ViewDesign();
		d.name = pName == null ? "" : pName;
		d.selection = pSelection == null || pSelection.isBlank() ? "SELECT @All" : pSelection;
		ViewDesign from = null;
		if (pTemplate instanceof ViewImpl) {
			from = ((ViewImpl) pTemplate).mDesign;
		} else {
			Note def = defaultViewNote(store);
			if (def != null) {
				from = (ViewDesign) new ViewImpl(pDb, def).mDesign;
			}
		}
		if (from != null) {
			for (ColumnDesign c : from.columns) {
				d.columns.add(c.copy());
			}
			d.categorized = from.categorized;
		} else {
			ColumnDesign c = new ColumnDesign();
			c.title = "#";
			c.itemName = "$0";
			c.formula = "@DocNumber";
			d.columns.add(c);
		}
		Note n = store.newNote(Note.VIEW);
		n.design = d;
		ViewImpl v = new ViewImpl(pDb, n);
		v.saveDesign();
		return v;
	}

	// the view note of that name or alias (case-insensitive), or null
	public static Note findNote(Db pDb, String pName) {
		for (Note n : pDb.getNotes()) {
			if (n.getNoteClass() == Note.VIEW && !n.isDeleted()) {
				if (n.design instanceof ViewDesign) {
					if (((ViewDesign) n.design).isNamed(pName)) {
						return n;
					}
				} else {
					for (Object t : n.getValues("$TITLE")) {
						for (String part : NoteItem.text(t).split("\\|")) {
							if (part.trim().equalsIgnoreCase(pName)) {
								return n;
							}
						}
					}
				}
			}
		}
		return null;
	}

	// the db's default design view (its columns start every new view): the one flagged "D" in $Flags, else the first view
	static Note defaultViewNote(Db pDb) {
		Note first = null;
		for (Note n : pDb.getNotes()) {
			if (n.getNoteClass() == Note.VIEW && !n.isDeleted()) {
				if (n.getText("$Flags").indexOf('D') >= 0) {
					return n;
				}
				if (first == null) {
					first = n;
				}
			}
		}
		return first;
	}

	// the documents of a view (for DQL "in"); the documents of that form when there is no such view
	static List<Note> documentsOf(Database pDb, String pName) throws NotesException {
		Db store = ((DatabaseImpl) pDb).getDb();
		Note vn = findNote(store, pName);
		List<Note> l = new ArrayList<>();
		if (vn != null) {
			Set<Note> seen = new LinkedHashSet<>();
			for (Row r : new ViewImpl(pDb, vn).rows()) {
				if (!r.isCategory() && r.isLive()) {
					seen.add(r.mNote);
				}
			}
			l.addAll(seen);
		} else {
			for (Note n : readableDocuments(pDb)) {
				if (n.getText("Form").equalsIgnoreCase(pName)) {
					l.add(n);
				}
			}
		}
		return l;
	}

	// the documents of the database that its session may read
	static List<Note> readableDocuments(Database pDb) throws NotesException {
		Db store = ((DatabaseImpl) pDb).getDb();
		Session s = pDb.getParent();
		List<Note> l = new ArrayList<>();
		for (Note n : store.getNotes()) {
			if (n.getNoteClass() == Note.DOCUMENT && !n.isDeleted() && Access.canRead(s, n)) {
				l.add(n);
			}
		}
		return l;
	}

	Database db() {
		return mDb;
	}

	ViewDesign design() {
		return mDesign;
	}

	// the design changed: store it in the note and rebuild the rows on next use
	synchronized void saveDesign() {
		mNote.setItem("$TITLE", NoteItem.TEXT, mDesign.titleValues());
		mNote.setItem("$Formula", NoteItem.TEXT, List.of(mDesign.selection == null ? "" : mDesign.selection));
		mNote.getDb().save(mNote);
		mRows = null;
		mFtRows = null;
		if (mResortCol >= mDesign.columns.size()) {
			mResortCol = -1;
		}
	}

	// ---- building the rows ----

	private boolean isStale() {
		if (mRows == null) {
			return true;
		}
		if (!mAutoUpdate) {
			return false;
		}
		int count = 0;
		long idSum = 0;
		for (Note n : mNote.getDb().getNotes()) {
			if (n.getNoteClass() == Note.DOCUMENT) {
				count++;
				idSum += n.getNoteId();
				if (n.getModified().getTime() >= mBuiltAt) {
					return true;
				}
			}
		}
		return count != mBuiltCount || idSum != mBuiltIdSum;
	}

	// the rows of the snapshot, rebuilt at entry points when needed; FT hits only after FTSearch
	synchronized List<Row> rows() throws NotesException {
		if (isStale()) {
			build();
		}
		return current();
	}

	// the rows as they are, without rebuilding (for stepping on from a row)
	synchronized List<Row> current() throws NotesException {
		if (mRows == null) {
			build();
		}
		if (mFtHits == null) {
			return mRows;
		}
		if (mFtRows == null) {
			mFtRows = new ArrayList<>();
			Set<Note> seen = new HashSet<>();
			for (Row r : mRows) {
				if (!r.isCategory() && mFtHits.contains(r.mNote) && seen.add(r.mNote)) {
					Row c = new Row();
					c.mNote = r.mNote;
					c.mRaw = r.mRaw;
					c.mCatValues = r.mCatValues;
					c.mDocNumber = r.mDocNumber;
					mFtRows.add(c);
				}
			}
		}
		return mFtRows;
	}

	private void build() throws NotesException {
		Session s = mDb.getParent();
		Db store = mNote.getDb();
		long builtAt = System.currentTimeMillis();
		List<ColumnDesign> cols = mDesign.columns;
		int nCols = cols.size();
		List<Integer> catCols = new ArrayList<>();
		for (int i = 0; i < nCols; i++) {
			if (cols.get(i).categorized) {
				catCols.add(i);
			}
		}
		boolean[] docNumberCol = new boolean[nCols];
		for (int i = 0; i < nCols; i++) {
			String f = formulaOf(cols.get(i));
			docNumberCol[i] = f != null && f.toLowerCase(Locale.ROOT).contains("@docnumber");
		}
		String sel = mDesign.selection == null || mDesign.selection.isBlank() ? "SELECT @All" : mDesign.selection;
		int count = 0;
		long idSum = 0;
		List<Row> docs = new ArrayList<>();
		for (Note n : store.getNotes()) {
			if (n.getNoteClass() != Note.DOCUMENT) {
				continue;
			}
			count++;
			idSum += n.getNoteId();
			if (n.isDeleted() || !Access.canRead(s, n) || !Formula.select(sel, n, s)) {
				continue;
			}
			List<List<Object>> raw = new ArrayList<>(nCols);
			for (int i = 0; i < nCols; i++) {
				raw.add(docNumberCol[i] ? new ArrayList<>() : columnValue(cols.get(i), n, null));
			}
			// one row per combination of category values
			List<Object[]> combos = new ArrayList<>();
			combos.add(new Object[catCols.size()]);
			for (int k = 0; k < catCols.size(); k++) {
				List<Object> vals = raw.get(catCols.get(k));
				if (vals.isEmpty()) {
					vals = List.of("");
				}
				List<Object[]> next = new ArrayList<>();
				for (Object[] c : combos) {
					for (Object v : distinct(vals)) {
						Object[] d = c.clone();
						d[k] = v;
						next.add(d);
					}
				}
				combos = next;
			}
			for (Object[] c : combos) {
				Row r = new Row();
				r.mNote = n;
				r.mRaw = raw;
				r.mCatValues = c;
				docs.add(r);
			}
		}
		Collections.sort(docs, comparator(catCols));
		// the flat list in view order, with a category row wherever a category value changes
		List<Row> rows = new ArrayList<>();
		Row[] open = new Row[catCols.size()];
		int[] counters = new int[catCols.size() + 1];
		for (Row d : docs) {
			int k = 0;
			while (k < catCols.size() && open[k] != null && compareValues(open[k].mCatValues[k], d.mCatValues[k]) == 0) {
				k++;
			}
			for (int j = k; j < catCols.size(); j++) {
				Row c = new Row();
				c.mIndent = j;
				c.mCatValues = d.mCatValues.clone();
				c.mParent = j == 0 ? null : open[j - 1];
				if (c.mParent != null) {
					c.mParent.mChildren++;
				}
				counters[j]++;
				for (int m = j + 1; m < counters.length; m++) {
					counters[m] = 0;
				}
				c.mDocNumber = docNumber(counters, j);
				open[j] = c;
				for (int m = j + 1; m < open.length; m++) {
					open[m] = null;
				}
				rows.add(c);
			}
			d.mIndent = catCols.size();
			d.mParent = catCols.isEmpty() ? null : open[catCols.size() - 1];
			if (d.mParent != null) {
				d.mParent.mChildren++;
			}
			counters[catCols.size()]++;
			d.mDocNumber = docNumber(counters, catCols.size());
			rows.add(d);
		}
		for (Row r : rows) {
			if (!r.isCategory()) {
				for (int i = 0; i < nCols; i++) {
					if (docNumberCol[i]) {
						r.mRaw.set(i, columnValue(cols.get(i), r.mNote, r.mDocNumber));
					}
				}
			}
		}
		mRows = rows;
		mFtRows = null;
		mBuiltAt = builtAt;
		mBuiltCount = count;
		mBuiltIdSum = idSum;
	}

	private static String docNumber(int[] pCounters, int pLevel) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= pLevel; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(pCounters[i]);
		}
		return sb.toString();
	}

	private static List<Object> distinct(List<Object> pValues) {
		List<Object> l = new ArrayList<>();
		for (Object v : pValues) {
			boolean dup = false;
			for (Object o : l) {
				if (compareValues(o, v) == 0) {
					dup = true;
					break;
				}
			}
			if (!dup) {
				l.add(v);
			}
		}
		return l;
	}

	// the column's formula when it is one (not a plain item)
	static String formulaOf(ColumnDesign pCol) {
		if (pCol.formula == null || pCol.formula.isBlank()) {
			return null;
		}
		return Formula.isFieldName(pCol.formula) ? null : pCol.formula;
	}

	static String itemOf(ColumnDesign pCol) {
		if (pCol.formula != null && Formula.isFieldName(pCol.formula)) {
			return pCol.formula.trim();
		}
		return pCol.itemName;
	}

	static List<Object> columnValue(ColumnDesign pCol, Note pNote, String pDocNumber) throws NotesException {
		String f = formulaOf(pCol);
		if (f != null) {
			return Formula.compute(f, pNote, pDocNumber);
		}
		// a view shows only summary items (not rich text, MIME or non-summary text)
		NoteItem item = itemOf(pCol) == null ? null : pNote.getItem(itemOf(pCol));
		if (item == null || !item.summary || item.type == NoteItem.RICHTEXT || item.type == NoteItem.MIME_PART) {
			return new ArrayList<>();
		}
		return new ArrayList<>(item.values);
	}

	static boolean isConstant(ColumnDesign pCol) {
		String f = formulaOf(pCol);
		return f != null && Formula.isConstant(f);
	}

	// the key columns of the sort: categorized columns, then the resort column or the sorted columns
	private Comparator<Row> comparator(List<Integer> pCatCols) {
		List<int[]> keys = new ArrayList<>(); // {column, categoryIndex or -1, descending}
		List<ColumnDesign> cols = mDesign.columns;
		if (mResortCol >= 0) {
			for (int k = 0; k < pCatCols.size(); k++) {
				if (pCatCols.get(k) < mResortCol) {
					keys.add(new int[] { pCatCols.get(k), k, cols.get(pCatCols.get(k)).descending ? 1 : 0 });
				}
			}
			int k = pCatCols.indexOf(mResortCol);
			keys.add(new int[] { mResortCol, k, mResortAsc ? 0 : 1 });
			for (int j = 0; j < pCatCols.size(); j++) {
				if (pCatCols.get(j) > mResortCol) {
					keys.add(new int[] { pCatCols.get(j), j, cols.get(pCatCols.get(j)).descending ? 1 : 0 });
				}
			}
		} else {
			for (int i = 0; i < cols.size(); i++) {
				ColumnDesign c = cols.get(i);
				if (c.sorted || c.categorized) {
					keys.add(new int[] { i, pCatCols.indexOf(i), c.descending ? 1 : 0 });
				}
			}
		}
		return (a, b) -> {
			for (int[] k : keys) {
				Object x = k[1] >= 0 ? a.mCatValues[k[1]] : first(a.mRaw.get(k[0]));
				Object y = k[1] >= 0 ? b.mCatValues[k[1]] : first(b.mRaw.get(k[0]));
				boolean bx = isBlank(x), by = isBlank(y);
				if (bx || by) {
					if (bx && by) {
						continue;
					}
					return bx ? 1 : -1;
				}
				int c = compareValues(x, y);
				if (c != 0) {
					return k[2] == 1 ? -c : c;
				}
			}
			return 0;
		};
	}

	static Object first(List<Object> pValues) {
		return pValues.isEmpty() ? "" : pValues.get(0);
	}

	static boolean isBlank(Object pValue) {
		return pValue == null || (pValue instanceof String && ((String) pValue).isEmpty());
	}

	private static int rank(Object pValue) {
		return pValue instanceof Double ? 0 : pValue instanceof DateValue ? 1 : 2;
	}

	// view order of two store values: numbers, then dates, then text (case-insensitive)
	static int compareValues(Object pA, Object pB) {
		int ra = rank(pA), rb = rank(pB);
		if (ra != rb) {
			return ra - rb;
		}
		if (ra == 0) {
			return Double.compare((Double) pA, (Double) pB);
		}
		if (ra == 1) {
			return ((DateValue) pA).date.compareTo(((DateValue) pB).date);
		}
		return NoteItem.text(pA).compareToIgnoreCase(NoteItem.text(pB));
	}

	// ---- values for the API ----

	Vector<Object> columnValues(Row pRow) throws NotesException {
		Session s = mDb.getParent();
		Vector<Object> v = new Vector<>();
		List<ColumnDesign> cols = mDesign.columns;
		int k = 0;
		for (int i = 0; i < cols.size(); i++) {
			ColumnDesign c = cols.get(i);
			if (isConstant(c)) {
				if (c.categorized) {
					k++;
				}
				continue;
			}
			if (pRow.isCategory()) {
				if (c.categorized) {
					v.add(k == pRow.mIndent ? toApi(s, pRow.mCatValues[k]) : "");
					k++;
				} else {
					v.add("");
				}
				continue;
			}
			if (c.categorized) {
				v.add(toApi(s, pRow.mCatValues[k]));
				k++;
				continue;
			}
			List<Object> raw = i < pRow.mRaw.size() ? pRow.mRaw.get(i) : List.of();
			if (raw.isEmpty()) {
				v.add("");
			} else if (raw.size() == 1) {
				v.add(toApi(s, raw.get(0)));
			} else {
				Vector<Object> m = new Vector<>();
				for (Object o : raw) {
					m.add(toApi(s, o));
				}
				v.add(m);
			}
		}
		return v;
	}

	static Object toApi(Session pSession, Object pValue) {
		if (pValue instanceof DateValue) {
			return DateTimeImpl.of(pSession, (DateValue) pValue);
		}
		return pValue == null ? "" : pValue;
	}

	Document document(Row pRow) throws NotesException {
		if (pRow.isCategory() || pRow.mNote.isDeleted()) {
			return null;
		}
		Document d = DocumentImpl.wrap(mDb, pRow.mNote);
		if (d instanceof DocumentImpl) {
			((DocumentImpl) d).setColumnValues(columnValues(pRow));
		}
		return d;
	}

	ViewEntry entry(Row pRow) {
		return pRow == null ? null : new ViewEntryImpl(this, pRow);
	}

	static Note noteOf(Document pDoc) {
		return pDoc instanceof DocumentImpl ? ((DocumentImpl) pDoc).getNote() : null;
	}

	// ---- key lookups ----

	private int keyColumn(int pNth) {
		if (mResortCol >= 0) {
			return pNth == 0 ? mResortCol : -1;
		}
		int n = 0;
		List<ColumnDesign> cols = mDesign.columns;
		for (int i = 0; i < cols.size(); i++) {
			if (cols.get(i).sorted || cols.get(i).categorized) {
				if (n++ == pNth) {
					return i;
				}
			}
		}
		return pNth == 0 && !cols.isEmpty() ? 0 : -1;
	}

	private boolean keyMatches(Row pRow, Object pKey, int pNth, boolean pExact) throws NotesException {
		int col = keyColumn(pNth);
		if (col < 0) {
			return false;
		}
		List<Object> vals;
		int k = catIndex(col);
		vals = k >= 0 ? List.of(pRow.mCatValues[k]) : pRow.mRaw.get(col);
		if (vals.isEmpty()) {
			vals = List.of("");
		}
		Object key = pKey instanceof DateTime ? ((DateTimeImpl) pKey).value() : pKey;
		if (key instanceof Number) {
			key = ((Number) key).doubleValue();
		}
		for (Object v : vals) {
			if (key instanceof String && v instanceof String) {
				String ks = (String) key, vs = (String) v;
				if (pExact ? vs.equalsIgnoreCase(ks) : vs.regionMatches(true, 0, ks, 0, ks.length())) {
					return true;
				}
			} else if (key instanceof Double && v instanceof Double) {
				if (((Double) key).doubleValue() == ((Double) v).doubleValue()) {
					return true;
				}
			} else if (key instanceof DateValue && v instanceof DateValue) {
				if (((DateValue) key).date.getTime() / 1000 == ((DateValue) v).date.getTime() / 1000) {
					return true;
				}
			}
		}
		return false;
	}

	private int catIndex(int pCol) {
		int k = 0;
		for (int i = 0; i < pCol; i++) {
			if (mDesign.columns.get(i).categorized) {
				k++;
			}
		}
		return mDesign.columns.get(pCol).categorized ? k : -1;
	}

	private List<Row> byKey(Object pKey, boolean pExact) throws NotesException {
		List<Object> keys = new ArrayList<>();
		if (pKey instanceof List) {
			keys.addAll((List<?>) pKey);
		} else {
			keys.add(pKey == null ? "" : pKey);
		}
		List<Row> l = new ArrayList<>();
		for (Row r : rows()) {
			if (r.isCategory() || !r.isLive()) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < keys.size() && ok; i++) {
				ok = keyMatches(r, keys.get(i), i, pExact || i < keys.size() - 1);
			}
			if (ok) {
				l.add(r);
			}
		}
		return l;
	}

	private List<Row> distinctDocs(List<Row> pRows) {
		List<Row> l = new ArrayList<>();
		Set<Note> seen = new HashSet<>();
		for (Row r : pRows) {
			if (seen.add(r.mNote)) {
				l.add(r);
			}
		}
		return l;
	}

	private DocumentCollection collection(List<Row> pRows) throws NotesException {
		List<Note> l = new ArrayList<>();
		for (Row r : distinctDocs(pRows)) {
			l.add(r.mNote);
		}
		return new DocumentCollectionImpl(mDb, l);
	}

	// ---- View ----

	@Override
	public synchronized void refresh() throws NotesException {
		mRows = null;
		mFtRows = null;
	}

	@Override
	public void setAutoUpdate(boolean pAutoUpdate) throws NotesException {
		mAutoUpdate = pAutoUpdate;
	}

	@Override
	public String getName() throws NotesException {
		return mDesign.name;
	}

	@Override
	public void setName(String pName) throws NotesException {
		mDesign.name = pName;
		saveDesign();
	}

	@Override
	public Vector getAliases() throws NotesException {
		return new Vector<>(mDesign.aliases);
	}

	@Override
	public void setAliases(String pAlias) throws NotesException {
		mDesign.aliases = new ArrayList<>();
		if (pAlias != null && !pAlias.isEmpty()) {
			mDesign.aliases.add(pAlias);
		}
		saveDesign();
	}

	@Override
	public boolean isCategorized() throws NotesException {
		if (mDesign.categorized) {
			return true;
		}
		for (ColumnDesign c : mDesign.columns) {
			if (c.categorized) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is always 1 here, while Domino returns the number of lines set for each row of the
	 * view.
	 */
	@Override
	public int getRowLines() throws NotesException {
		return 1;
	}

	@Override
	public Vector getColumns() throws NotesException {
		Vector<ViewColumn> v = new Vector<>();
		for (ColumnDesign c : mDesign.columns) {
			v.add(new ViewColumnImpl(this, c));
		}
		return v;
	}

	@Override
	public ViewColumn getColumn(int pPosition) throws NotesException {
		if (pPosition < 1 || pPosition > mDesign.columns.size()) {
			return null;
		}
		return new ViewColumnImpl(this, mDesign.columns.get(pPosition - 1));
	}

	@Override
	public int getColumnCount() throws NotesException {
		return mDesign.columns.size();
	}

	@Override
	public Vector getColumnNames() throws NotesException {
		Vector<String> v = new Vector<>();
		for (ColumnDesign c : mDesign.columns) {
			v.add(c.title == null ? "" : c.title);
		}
		return v;
	}

	String newItemName() {
		Set<String> used = new HashSet<>();
		for (ColumnDesign c : mDesign.columns) {
			used.add(String.valueOf(c.itemName).toLowerCase(Locale.ROOT));
		}
		int i = mDesign.columns.size();
		while (used.contains("$" + i)) {
			i++;
		}
		return "$" + i;
	}

	private ViewColumn insert(int pPosition, ColumnDesign pCol) {
		int at = Math.max(0, Math.min(mDesign.columns.size(), pPosition - 1));
		mDesign.columns.add(at, pCol);
		saveDesign();
		return new ViewColumnImpl(this, pCol);
	}

	@Override
	public ViewColumn createColumn() throws NotesException {
		return createColumn(mDesign.columns.size() + 1, "", "@DocNumber");
	}

	@Override
	public ViewColumn createColumn(int pPosition, String pTitle, String pFormula) throws NotesException {
		ColumnDesign c = new ColumnDesign();
		c.title = pTitle == null ? "" : pTitle;
		if (Formula.isFieldName(pFormula)) {
			c.itemName = pFormula.trim();
		} else {
			c.itemName = newItemName();
			c.formula = pFormula;
		}
		return insert(pPosition, c);
	}

	@Override
	public ViewColumn copyColumn(ViewColumn pColumn, int pPosition) throws NotesException {
		if (!(pColumn instanceof ViewColumnImpl)) {
			throw new NotesException(4005, "Invalid column");
		}
		return insert(pPosition, ((ViewColumnImpl) pColumn).design().copy());
	}

	@Override
	public void removeColumn(int pPosition) throws NotesException {
		if (pPosition < 1 || pPosition > mDesign.columns.size()) {
			throw new NotesException(4005, "Column " + pPosition + " is not in the view");
		}
		mDesign.columns.remove(pPosition - 1);
		saveDesign();
	}

	@Override
	public void removeColumn(String pItemName) throws NotesException {
		int i = find(pItemName);
		if (i < 0) {
			throw new NotesException(4005, "Column " + pItemName + " is not in the view");
		}
		mDesign.columns.remove(i);
		saveDesign();
	}

	// the column of that item name, else of that title (case-insensitive); -1 if none
	private int find(String pName) {
		List<ColumnDesign> cols = mDesign.columns;
		for (int i = 0; i < cols.size(); i++) {
			if (pName.equalsIgnoreCase(itemOf(cols.get(i))) || pName.equalsIgnoreCase(cols.get(i).itemName)) {
				return i;
			}
		}
		for (int i = 0; i < cols.size(); i++) {
			if (pName.equalsIgnoreCase(cols.get(i).title)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The flag is ignored and not stored in the design, whereas Domino sets whether a design
	 * refresh may change this view.
	 */
	@Override
	public void setProhibitDesignRefresh(boolean pProhibit) throws NotesException {
	}

	@Override
	public void resortView(String pColumn) throws NotesException {
		if (pColumn == null || pColumn.isEmpty()) {
			resort(-1, true);
			return;
		}
		int i = find(pColumn);
		ColumnDesign c = i < 0 ? null : mDesign.columns.get(i);
		if (c == null || !(c.resortAscending || c.resortDescending)) {
			throw new NotesException(4005, "Column " + pColumn + " cannot be resorted");
		}
		resort(i, c.resortAscending);
	}

	@Override
	public void resortView(String pColumn, boolean pAscending) throws NotesException {
		int i = pColumn == null ? -1 : find(pColumn);
		ColumnDesign c = i < 0 ? null : mDesign.columns.get(i);
		if (c == null || !(pAscending ? c.resortAscending : c.resortDescending)) {
			throw new NotesException(4005, "Column " + pColumn + " cannot be resorted " + (pAscending ? "ascending" : "descending"));
		}
		resort(i, pAscending);
	}

	private synchronized void resort(int pColumn, boolean pAscending) {
		if (pColumn != mResortCol || pAscending != mResortAsc) {
			mResortCol = pColumn;
			mResortAsc = pAscending;
			mRows = null;
			mFtRows = null;
		}
	}

	@Override
	public Document getFirstDocument() throws NotesException {
		for (Row r : rows()) {
			if (!r.isCategory() && r.isLive()) {
				return document(r);
			}
		}
		return null;
	}

	@Override
	public Document getNextDocument(Document pDoc) throws NotesException {
		Note n = noteOf(pDoc);
		if (n == null) {
			return null;
		}
		List<Row> rows = current();
		int i = 0;
		for (; i < rows.size(); i++) {
			if (rows.get(i).mNote == n) {
				break;
			}
		}
		for (i++; i < rows.size(); i++) {
			Row r = rows.get(i);
			if (!r.isCategory() && r.isLive() && r.mNote != n) {
				return document(r);
			}
		}
		return null;
	}

	@Override
	public Document getDocumentByKey(Object pKey) throws NotesException {
		return getDocumentByKey(pKey, false);
	}

	@Override
	public Document getDocumentByKey(Object pKey, boolean pExact) throws NotesException {
		List<Row> l = byKey(pKey, pExact);
		return l.isEmpty() ? null : document(l.get(0));
	}

	@Override
	public DocumentCollection getAllDocumentsByKey(Object pKey) throws NotesException {
		return getAllDocumentsByKey(pKey, false);
	}

	@Override
	public DocumentCollection getAllDocumentsByKey(Object pKey, boolean pExact) throws NotesException {
		return collection(byKey(pKey, pExact));
	}

	@Override
	public ViewEntry getEntryByKey(Object pKey) throws NotesException {
		return getEntryByKey(pKey, false);
	}

	@Override
	public ViewEntry getEntryByKey(Object pKey, boolean pExact) throws NotesException {
		List<Row> l = byKey(pKey, pExact);
		return l.isEmpty() ? null : entry(l.get(0));
	}

	@Override
	public ViewEntryCollection getAllEntriesByKey(Object pKey) throws NotesException {
		return getAllEntriesByKey(pKey, false);
	}

	@Override
	public ViewEntryCollection getAllEntriesByKey(Object pKey, boolean pExact) throws NotesException {
		return new ViewEntryCollectionImpl(this, byKey(pKey, pExact));
	}

	@Override
	public ViewEntryCollection getAllEntries() throws NotesException {
		List<Row> l = new ArrayList<>();
		for (Row r : rows()) {
			if (!r.isCategory()) {
				l.add(r);
			}
		}
		return new ViewEntryCollectionImpl(this, l);
	}

	@Override
	public ViewNavigator createViewNav() throws NotesException {
		return new ViewNavigatorImpl(this, rows());
	}

	@Override
	public ViewNavigator createViewNavFromCategory(String pCategory) throws NotesException {
		List<Row> rows = rows();
		List<Row> l = new ArrayList<>();
		String[] path = pCategory == null ? new String[] { "" } : pCategory.split("\\\\");
		int from = 0, end = rows.size(), start = -1;
		for (int level = 0; level < path.length; level++) {
			start = -1;
			for (int i = from; i < end; i++) {
				Row r = rows.get(i);
				if (r.isCategory() && r.mIndent == level && NoteItem.text(r.mCatValues[level]).equalsIgnoreCase(path[level].trim())) {
					start = i;
					break;
				}
			}
			if (start < 0) {
				return new ViewNavigatorImpl(this, l);
			}
			from = start + 1;
			end = from;
			while (end < rows.size() && rows.get(end).mIndent > level) {
				end++;
			}
		}
		l.addAll(rows.subList(from, end));
		return new ViewNavigatorImpl(this, l);
	}

	@Override
	public int FTSearch(String pQuery, int pMax) throws NotesException {
		List<Note> docs = new ArrayList<>();
		Set<Note> seen = new HashSet<>();
		synchronized (this) {
			mFtHits = null;
			mFtRows = null;
		}
		for (Row r : rows()) {
			if (!r.isCategory() && r.isLive() && seen.add(r.mNote)) {
				docs.add(r.mNote);
			}
		}
		List<Note> hits = FullText.search(mDb, docs, pQuery, pMax);
		synchronized (this) {
			mFtHits = new HashSet<>(hits);
			mFtRows = null;
		}
		return hits.size();
	}

	@Override
	public Database getParent() throws NotesException {
		return mDb;
	}

	/**
	 * This is empty in the stub; Domino's recycle frees the native view object.
	 */
	@Override
	public void recycle() throws NotesException {
	}

	@Override
	public String toString() {
		return "View " + mDesign.name;
	}
}
