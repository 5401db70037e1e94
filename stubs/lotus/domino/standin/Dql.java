// Stand-in for the host server's Java API (not its real code): the subset of the document query language that the code builds.
package lotus.domino.standin;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import lotus.domino.Database;
import lotus.domino.NotesException;

public final class Dql {
	public static final int ERR_SYNTAX = 4850, ERR_SCAN_LIMIT = 4854;

	private Dql() {
	}

	// the run of one query: its database and the document sets of the views named in "in (...)"
	static final class Run {
		final Database mDb;
		final Map<String, Set<Note>> mViews = new HashMap<>();
		int mEntriesScanned;

		Run(Database pDb) {
			mDb = pDb;
		}

		Set<Note> in(String pName) throws NotesException {
			String k = pName.toLowerCase(Locale.ROOT);
			Set<Note> s = mViews.get(k);
			if (s == null) {
				s = new LinkedHashSet<>(ViewImpl.documentsOf(mDb, pName));
				mViews.put(k, s);
				mEntriesScanned += s.size();
			}
			return s;
		}
	}

	interface Term {
		boolean test(Note pNote, Run pRun) throws NotesException;
	}

	static final class And implements Term {
		final List<Term> mParts = new ArrayList<>();

		@Override
		public boolean test(Note pNote, Run pRun) throws NotesException {
			for (Term t : mParts) {
				if (!t.test(pNote, pRun)) {
					return false;
				}
			}
			return true;
		}
	}

	static final class Or implements Term {
		final List<Term> mParts = new ArrayList<>();

		@Override
		public boolean test(Note pNote, Run pRun) throws NotesException {
			for (Term t : mParts) {
				if (t.test(pNote, pRun)) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Not implements Term {
		final Term mTerm;

		Not(Term pTerm) {
			mTerm = pTerm;
		}

		@Override
		public boolean test(Note pNote, Run pRun) throws NotesException {
			return !mTerm.test(pNote, pRun);
		}
	}

	static final class In implements Term {
		final List<String> mNames;

		In(List<String> pNames) {
			mNames = pNames;
		}

		@Override
		public boolean test(Note pNote, Run pRun) throws NotesException {
			for (String n : mNames) {
				if (pRun.in(n).contains(pNote)) {
					return true;
				}
			}
			return false;
		}
	}

	static final class Contains implements Term {
		final String mItem;
		final List<String> mValues;

		Contains(String pItem, List<String> pValues) {
			mItem = pItem;
			mValues = pValues;
		}

		@Override
		public boolean test(Note pNote, Run pRun) {
			// Words are split from the item's text on every test, with no index, whereas the
			// server answers contains from the database's full-text index.
			Set<String> words = new LinkedHashSet<>();
			for (Object v : pNote.getValues(mItem)) {
				words.addAll(FullText.split(NoteItem.text(v)));
			}
			for (String v : mValues) {
				List<String> w = FullText.split(v);
				if (!w.isEmpty() && words.containsAll(w)) {
					return true;
				}
			}
			return false;
		}
	}

	// a literal: String, Double, or a date literal (Object[]{kind 'f'|'d'|'t', Date|LocalDate|LocalTime})
	static final class Cmp implements Term {
		final String mItem, mOp;
		final Object mValue;

		Cmp(String pItem, String pOp, Object pValue) {
			mItem = pItem;
			mOp = pOp;
			mValue = pValue;
		}

		@Override
		public boolean test(Note pNote, Run pRun) {
			for (Object v : pNote.getValues(mItem)) {
				Integer c = compare(v, mValue);
				if (c != null && holds(c)) {
					return true;
				}
			}
			return false;
		}

		private boolean holds(int pC) {
			switch (mOp) {
			case "=":
				return pC == 0;
			case "<":
				return pC < 0;
			case "<=":
				return pC <= 0;
			case ">":
				return pC > 0;
			default:
				return pC >= 0;
			}
		}
	}

	// item value against literal; null when they cannot be compared
	static Integer compare(Object pItem, Object pLit) {
		if (pLit instanceof Object[]) {
			if (!(pItem instanceof DateValue)) {
				return null;
			}
			DateValue dv = (DateValue) pItem;
			Object[] l = (Object[]) pLit;
			ZoneId z = ZoneId.systemDefault();
			switch ((Character) l[0]) {
			case 'f':
				if (dv.dateOnly) {
					return LocalDate.ofInstant(dv.date.toInstant(), z).compareTo(LocalDate.ofInstant(((Date) l[1]).toInstant(), z));
				}
				return Long.compare(dv.date.getTime() / 1000, ((Date) l[1]).getTime() / 1000);
			case 'd':
				return LocalDate.ofInstant(dv.date.toInstant(), z).compareTo((LocalDate) l[1]);
			default:
				return LocalTime.ofInstant(dv.date.toInstant(), z).withNano(0).compareTo((LocalTime) l[1]);
			}
		}
		if (pLit instanceof Double) {
			if (pItem instanceof Double) {
				return Double.compare((Double) pItem, (Double) pLit);
			}
			if (pItem instanceof String) {
				try {
					return Double.compare(Double.parseDouble(((String) pItem).trim()), (Double) pLit);
				} catch (NumberFormatException ex) {
					return null;
				}
			}
			return null;
		}
		String s = (String) pLit;
		if (pItem instanceof String) {
			return ((String) pItem).compareToIgnoreCase(s);
		}
		if (pItem instanceof Double) {
			try {
				return Double.compare((Double) pItem, Double.parseDouble(s.trim()));
			} catch (NumberFormatException ex) {
				return null;
			}
		}
		return null;
	}

	// ---- running ----

	// the readable documents of the database that match; the scan limits (0 or less: none) raise 4854
	public static List<Note> run(Database pDb, String pQuery, int pMaxScanDocs, int pMaxScanEntries) throws NotesException {
		Term t = parse(pQuery);
		Run r = new Run(pDb);
		List<Note> candidates = null;
		List<Term> rest = new ArrayList<>();
		// an "in" at the top level narrows the candidates to the docs of those views
		List<Term> top = t instanceof And ? ((And) t).mParts : List.of(t);
		for (Term p : top) {
			if (candidates == null && p instanceof In) {
				candidates = new ArrayList<>();
				Set<Note> seen = new LinkedHashSet<>();
				for (String n : ((In) p).mNames) {
					seen.addAll(r.in(n));
				}
				candidates.addAll(seen);
			} else {
				rest.add(p);
			}
		}
		if (pMaxScanEntries > 0 && r.mEntriesScanned > pMaxScanEntries) {
			throw new NotesException(ERR_SCAN_LIMIT, "Query exceeded the maximum number of view entries to scan (" + pMaxScanEntries + ")");
		}
		if (candidates == null) {
			candidates = ViewImpl.readableDocuments(pDb);
		}
		if (!rest.isEmpty() && pMaxScanDocs > 0 && candidates.size() > pMaxScanDocs) {
			throw new NotesException(ERR_SCAN_LIMIT, "Query exceeded the maximum number of documents to scan (" + pMaxScanDocs + ")");
		}
		List<Note> hits = new ArrayList<>();
		for (Note n : candidates) {
			boolean ok = true;
			for (Term p : rest) {
				if (!p.test(n, r)) {
					ok = false;
					break;
				}
			}
			if (ok) {
				hits.add(n);
			}
			if (pMaxScanEntries > 0 && r.mEntriesScanned > pMaxScanEntries) {
				throw new NotesException(ERR_SCAN_LIMIT, "Query exceeded the maximum number of view entries to scan (" + pMaxScanEntries + ")");
			}
		}
		return hits;
	}

	// a plain description of how the query is evaluated (syntax errors raise)
	public static String explain(String pQuery) throws NotesException {
		Term t = parse(pQuery);
		StringBuilder sb = new StringBuilder();
		// The text is this stub's own indented outline of the parsed terms, not the evaluation
		// plan that the server returns from explain.
		describe(t, 0, sb);
		return sb.toString();
	}

	private static void describe(Term pTerm, int pDepth, StringBuilder pOut) {
		String pad = "  ".repeat(pDepth);
		if (pTerm instanceof And || pTerm instanceof Or) {
			pOut.append(pad).append(pTerm instanceof And ? "AND" : "OR").append('\n');
			for (Term p : pTerm instanceof And ? ((And) pTerm).mParts : ((Or) pTerm).mParts) {
				describe(p, pDepth + 1, pOut);
			}
		} else if (pTerm instanceof Not) {
			pOut.append(pad).append("NOT\n");
			describe(((Not) pTerm).mTerm, pDepth + 1, pOut);
		} else if (pTerm instanceof In) {
			pOut.append(pad).append("in ").append(((In) pTerm).mNames).append(" (view entries)\n");
		} else if (pTerm instanceof Contains) {
			pOut.append(pad).append(((Contains) pTerm).mItem).append(" contains ").append(((Contains) pTerm).mValues).append(" (document scan)\n");
		} else {
			Cmp c = (Cmp) pTerm;
			Object v = c.mValue instanceof Object[] ? ((Object[]) c.mValue)[1] : c.mValue;
			pOut.append(pad).append(c.mItem).append(' ').append(c.mOp).append(' ').append(v).append(" (document scan)\n");
		}
	}

	// ---- parsing ----

	static Term parse(String pQuery) throws NotesException {
		try {
			P p = new P(pQuery == null ? "" : pQuery);
			Term t = p.or();
			if (p.mKind != 'e') {
				throw new IllegalArgumentException("unexpected '" + p.mTok + "'");
			}
			return t;
		} catch (RuntimeException ex) {
			throw new NotesException(ERR_SYNTAX, "Query is not understandable: " + ex.getMessage() + " in " + pQuery);
		}
	}

	static final class P {
		private final String mSrc;
		private int mPos;
		String mTok;
		char mKind; // 's' string, 'n' number, 'i' word, 'o' operator, 'e' end

		P(String pSrc) {
			mSrc = pSrc;
			next();
		}

		void next() {
			while (mPos < mSrc.length() && Character.isWhitespace(mSrc.charAt(mPos))) {
				mPos++;
			}
			if (mPos >= mSrc.length()) {
				mKind = 'e';
				mTok = "";
				return;
			}
			char c = mSrc.charAt(mPos);
			int start = mPos;
			if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				mPos++;
				while (true) {
					if (mPos >= mSrc.length()) {
						throw new IllegalArgumentException("unterminated string");
					}
					char ch = mSrc.charAt(mPos++);
					if (ch == '\'') {
						if (mPos < mSrc.length() && mSrc.charAt(mPos) == '\'') {
							mPos++;
						} else {
							break;
						}
					}
					sb.append(ch);
				}
				mKind = 's';
				mTok = sb.toString();
			} else if (Character.isDigit(c) || ((c == '-' || c == '.') && mPos + 1 < mSrc.length() && Character.isDigit(mSrc.charAt(mPos + 1)))) {
				mPos++;
				while (mPos < mSrc.length() && (Character.isDigit(mSrc.charAt(mPos)) || ".eE".indexOf(mSrc.charAt(mPos)) >= 0)) {
					mPos++;
				}
				mKind = 'n';
				mTok = mSrc.substring(start, mPos);
			} else if (Character.isLetter(c) || c == '$' || c == '_' || c == '@') {
				mPos++;
				while (mPos < mSrc.length() && (Character.isLetterOrDigit(mSrc.charAt(mPos)) || "$_.".indexOf(mSrc.charAt(mPos)) >= 0)) {
					mPos++;
				}
				mKind = 'i';
				mTok = mSrc.substring(start, mPos);
			} else if (mSrc.startsWith("<=", mPos) || mSrc.startsWith(">=", mPos)) {
				mPos += 2;
				mKind = 'o';
				mTok = mSrc.substring(start, mPos);
			} else {
				mPos++;
				mKind = 'o';
				mTok = String.valueOf(c);
			}
		}

		private boolean word(String pWord) {
			return mKind == 'i' && mTok.equalsIgnoreCase(pWord);
		}

		private boolean op(String pOp) {
			return mKind == 'o' && mTok.equals(pOp);
		}

		private void expect(String pOp) {
			if (!op(pOp)) {
				throw new IllegalArgumentException("expected '" + pOp + "' but found '" + mTok + "'");
			}
			next();
		}

		private boolean peekParen() {
			int i = mPos;
			while (i < mSrc.length() && Character.isWhitespace(mSrc.charAt(i))) {
				i++;
			}
			return i < mSrc.length() && mSrc.charAt(i) == '(';
		}

		Term or() {
			Term t = and();
			if (!word("OR")) {
				return t;
			}
			Or o = new Or();
			o.mParts.add(t);
			while (word("OR")) {
				next();
				o.mParts.add(and());
			}
			return o;
		}

		Term and() {
			Term t = not();
			if (!word("AND")) {
				return t;
			}
			And a = new And();
			a.mParts.add(t);
			while (word("AND")) {
				next();
				a.mParts.add(not());
			}
			return a;
		}

		Term not() {
			if (word("NOT")) {
				next();
				return new Not(not());
			}
			return primary();
		}

		Term primary() {
			if (op("(")) {
				next();
				Term t = or();
				expect(")");
				return t;
			}
			// Both "in (...)" and, below, "in all (...)" become the same In term, which matches a
			// document found in any one of the listed views, whereas DQL's in all needs the
			// document to be in every listed view.
			if (word("in") && peekParen()) {
				next();
				return new In(strings());
			}
			if (word("in")) {
				next();
				if (word("all")) {
					next();
					return new In(strings());
				}
				throw new IllegalArgumentException("expected '(' after in");
			}
			if (mKind != 'i') {
				throw new IllegalArgumentException("expected an item name but found '" + mTok + "'");
			}
			String item = mTok;
			next();
			if (word("contains")) {
				next();
				// The word all is read and then dropped, so "contains all" behaves like plain
				// contains and matches as soon as one value has all its words in the item, whereas
				// DQL's contains all needs every listed value to be found.
				if (word("all")) {
					next();
				}
				return new Contains(item, strings());
			}
			if (!(op("=") || op("<") || op("<=") || op(">") || op(">="))) {
				throw new IllegalArgumentException("expected an operator after " + item);
			}
			String o = mTok;
			next();
			return new Cmp(item, o, value());
		}

		private List<String> strings() {
			expect("(");
			List<String> l = new ArrayList<>();
			while (true) {
				if (mKind != 's') {
					throw new IllegalArgumentException("expected a string but found '" + mTok + "'");
				}
				l.add(mTok);
				next();
				if (op(",")) {
					next();
					continue;
				}
				expect(")");
				return l;
			}
		}

		private Object value() {
			if (mKind == 's') {
				String s = mTok;
				next();
				return s;
			}
			if (mKind == 'n') {
				Double d = Double.valueOf(mTok);
				next();
				return d;
			}
			if (word("@dt")) {
				next();
				expect("(");
				if (mKind != 's') {
					throw new IllegalArgumentException("expected a date string");
				}
				Object[] d = date(mTok);
				next();
				expect(")");
				return d;
			}
			throw new IllegalArgumentException("expected a value but found '" + mTok + "'");
		}
	}

	static Object[] date(String pText) {
		String t = pText.trim();
		if (t.length() == 10 && t.charAt(4) == '-') {
			return new Object[] { 'd', LocalDate.parse(t) };
		}
		if (t.indexOf('-') < 0 && t.indexOf(':') == 2) {
			String hms = t.length() > 8 ? t.substring(0, 8) : t;
			return new Object[] { 't', LocalTime.parse(hms.length() == 5 ? hms + ":00" : hms) };
		}
		String[] formats = { "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
				"yyyy-MM-dd'T'HH:mm:ss" };
		for (String f : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ROOT);
			sdf.setLenient(false);
			if (f.endsWith("'Z'")) {
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			ParsePosition pp = new ParsePosition(0);
			Date d = sdf.parse(t, pp);
			if (d != null && pp.getIndex() == t.length()) {
				return new Object[] { 'f', d };
			}
		}
		throw new IllegalArgumentException("unknown date/time '" + pText + "'");
	}
}
