// Stand-in for the host server's Java API (not its real code): the small subset of the formula language that the code and the templates use.
package lotus.domino.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import lotus.domino.NotesException;
import lotus.domino.Session;

public final class Formula {
	private static final Map<String, Node> sCache = new ConcurrentHashMap<>();

	private Formula() {
	}

	// the evaluation context: the note (may be null) and, inside a view, the row's @DocNumber
	static final class Ctx {
		final Note mNote;
		final String mDocNumber;

		Ctx(Note pNote, String pDocNumber) {
			mNote = pNote;
			mDocNumber = pDocNumber;
		}
	}

	interface Node {
		List<Object> eval(Ctx pCtx);
	}

	// Session.evaluate: the result with dates as DateTime objects
	public static Vector<Object> evaluate(String pFormula, Note pNote, Session pSession) throws NotesException {
		List<Object> r = compute(pFormula, pNote, null);
		Vector<Object> v = new Vector<>();
		for (Object o : r) {
			v.add(o instanceof DateValue ? DateTimeImpl.of(pSession, (DateValue) o) : o);
		}
		return v;
	}

	public static boolean select(String pFormula, Note pNote, Session pSession) throws NotesException {
		return isTrue(compute(pFormula, pNote, null));
	}

	// store-level result: String, Double or DateValue
	public static List<Object> compute(String pFormula, Note pNote, String pDocNumber) throws NotesException {
		Node n = parse(pFormula);
		try {
			return n.eval(new Ctx(pNote, pDocNumber));
		} catch (RuntimeException ex) {
			throw new NotesException(4000, "Formula error: " + ex.getMessage());
		}
	}

	// a formula that is a bare field name (so a column showing it is an item column)
	public static boolean isFieldName(String pFormula) {
		if (pFormula == null) {
			return false;
		}
		String f = pFormula.trim();
		if (f.isEmpty() || f.equalsIgnoreCase("SELECT") || !(Character.isLetter(f.charAt(0)) || f.charAt(0) == '$' || f.charAt(0) == '_')) {
			return false;
		}
		for (int i = 1; i < f.length(); i++) {
			char c = f.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '$' || c == '_' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	// a formula that reads nothing of the document (its column has no place in the column values)
	public static boolean isConstant(String pFormula) {
		try {
			return parse(pFormula) instanceof Lit;
		} catch (NotesException ex) {
			return false;
		}
	}

	public static boolean isTrue(List<Object> pValue) {
		if (pValue.isEmpty()) {
			return false;
		}
		Object o = pValue.get(0);
		return o instanceof Double && ((Double) o) != 0;
	}

	static Node parse(String pFormula) throws NotesException {
		String f = pFormula == null ? "" : pFormula;
		Node n = sCache.get(f);
		if (n == null) {
			try {
				n = new Parser(f).program();
			} catch (RuntimeException ex) {
				throw new NotesException(4000, "Formula error: " + ex.getMessage() + " in " + f);
			}
			if (sCache.size() < 1000) {
				sCache.put(f, n);
			}
		}
		return n;
	}

	// ---- values ----

	static List<Object> one(Object pValue) {
		List<Object> l = new ArrayList<>(1);
		l.add(pValue);
		return l;
	}

	static List<Object> bool(boolean pValue) {
		return one(pValue ? 1.0 : 0.0);
	}

	static String text(Object pValue) {
		return NoteItem.text(pValue);
	}

	static List<Object> field(Ctx pCtx, String pName) {
		if (pCtx.mNote == null) {
			return one("");
		}
		List<Object> v = pCtx.mNote.getValues(pName);
		return v.isEmpty() ? one("") : v;
	}

	// <0, 0, >0, or null when the two cannot be compared
	static Integer compare(Object pA, Object pB) {
		if (pA instanceof Double && pB instanceof Double) {
			return Double.compare((Double) pA, (Double) pB);
		}
		if (pA instanceof DateValue && pB instanceof DateValue) {
			return ((DateValue) pA).date.compareTo(((DateValue) pB).date);
		}
		if (pA instanceof String && pB instanceof String) {
			return ((String) pA).compareTo((String) pB);
		}
		return null;
	}

	static boolean anyPair(List<Object> pA, List<Object> pB, String pOp) {
		for (Object a : pA) {
			for (Object b : pB) {
				Integer c = compare(a, b);
				if (c == null) {
					continue;
				}
				boolean r;
				switch (pOp) {
				case "=":
					r = c == 0;
					break;
				case "<":
					r = c < 0;
					break;
				case "<=":
					r = c <= 0;
					break;
				case ">":
					r = c > 0;
					break;
				default:
					r = c >= 0;
					break;
				}
				if (r) {
					return true;
				}
			}
		}
		return false;
	}

	static double num(Object pValue) {
		if (pValue instanceof Double) {
			return (Double) pValue;
		}
		try {
			return Double.parseDouble(text(pValue).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	// attachments of the note: {name, size} of rich-text attachments and MIME attachment parts
	static List<Object[]> attachments(Note pNote) {
		List<Object[]> l = new ArrayList<>();
		if (pNote == null) {
			return l;
		}
		for (NoteItem i : pNote.getItems()) {
			if (i.attachments != null) {
				for (Object[] a : i.attachments) {
					l.add(new Object[] { a[0], ((byte[]) a[1]).length });
				}
			}
			if (i.mime != null) {
				mimeAttachments(i.mime, l);
			}
		}
		return l;
	}

	private static void mimeAttachments(MimePart pPart, List<Object[]> pOut) {
		String[] cd = pPart.header("Content-Disposition");
		if (cd != null && cd[1] != null && cd[1].trim().toLowerCase(Locale.ROOT).startsWith("attachment")) {
			pOut.add(new Object[] { cd[1], pPart.content.length });
		}
		for (MimePart c : pPart.children) {
			mimeAttachments(c, pOut);
		}
	}

	static String password(String pText) {
		try {
			// @Password here gives SHA-256 as upper-case hex in parentheses, not the hash Domino's
			// @Password produces.
			byte[] h = MessageDigest.getInstance("SHA-256").digest(pText.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder("(");
			for (byte b : h) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.append(')').toString();
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	static Object textToTime(String pText) {
		String t = pText.trim();
		if (t.isEmpty()) {
			return "";
		}
		String[][] formats = { { "MMM d yyyy HH:mm:ss z", "" }, { "yyyy-MM-dd'T'HH:mm:ssXXX", "" }, { "yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC" },
				{ "MM/dd/yyyy hh:mm:ss a", "" }, { "MM/dd/yyyy HH:mm:ss", "" }, { "MMM d yyyy HH:mm:ss", "" }, { "yyyy-MM-dd HH:mm:ss", "" },
				{ "yyyy-MM-dd", "D" }, { "MM/dd/yyyy", "D" }, { "HH:mm:ss", "T" } };
		for (Locale loc : new Locale[] { Locale.getDefault(), Locale.ENGLISH }) {
			for (String[] f : formats) {
				SimpleDateFormat sdf = new SimpleDateFormat(f[0], loc);
				sdf.setLenient(false);
				if ("UTC".equals(f[1])) {
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				ParsePosition pp = new ParsePosition(0);
				Date d = sdf.parse(t, pp);
				if (d != null && pp.getIndex() == t.length()) {
					return new DateValue(d, "D".equals(f[1]), "T".equals(f[1]));
				}
			}
		}
		return "";
	}

	// ---- nodes ----

	static final class Lit implements Node {
		final List<Object> mValue;

		Lit(Object pValue) {
			mValue = one(pValue);
		}

		Lit(List<Object> pValue) {
			mValue = pValue;
		}

		@Override
		public List<Object> eval(Ctx pCtx) {
			return new ArrayList<>(mValue);
		}
	}

	static Node fn(String pName, List<Node> pArgs) {
		String n = pName.toLowerCase(Locale.ROOT);
		switch (n) {
		case "@all":
			return c -> bool(true);
		case "@true":
			return c -> bool(true);
		case "@false":
			return c -> bool(false);
		case "@if":
			return c -> {
				int i = 0;
				for (; i + 1 < pArgs.size(); i += 2) {
					if (isTrue(pArgs.get(i).eval(c))) {
						return pArgs.get(i + 1).eval(c);
					}
				}
				return i < pArgs.size() ? pArgs.get(i).eval(c) : one("");
			};
		case "@password":
			return c -> {
				StringBuilder sb = new StringBuilder();
				for (Object o : arg(pArgs, 0, c)) {
					sb.append(text(o));
				}
				return one(password(sb.toString()));
			};
		case "@attachments":
			return c -> one((double) attachments(c.mNote).size());
		case "@attachmentlengths":
			return c -> {
				List<Object> l = new ArrayList<>();
				for (Object[] a : attachments(c.mNote)) {
					l.add(((Integer) a[1]).doubleValue());
				}
				return l.isEmpty() ? one(0.0) : l;
			};
		case "@attachmentnames":
			return c -> {
				List<Object> l = new ArrayList<>();
				for (Object[] a : attachments(c.mNote)) {
					l.add(text(a[0]));
				}
				return l.isEmpty() ? one("") : l;
			};
		case "@sum":
			return c -> {
				double s = 0;
				for (Node a : pArgs) {
					for (Object o : a.eval(c)) {
						s += num(o);
					}
				}
				return one(s);
			};
		case "@texttotime":
			return c -> {
				List<Object> l = new ArrayList<>();
				for (Object o : arg(pArgs, 0, c)) {
					l.add(o instanceof DateValue ? o : textToTime(text(o)));
				}
				return l;
			};
		case "@text":
			return c -> {
				List<Object> l = new ArrayList<>();
				for (Object o : arg(pArgs, 0, c)) {
					l.add(text(o));
				}
				return l;
			};
		case "@getfield":
			return c -> field(c, text(arg(pArgs, 0, c).get(0)));
		case "@docnumber":
			return c -> one(c.mDocNumber == null ? "" : c.mDocNumber);
		case "@created":
			return c -> c.mNote == null ? one("") : one(new DateValue(c.mNote.getCreated(), false, false));
		case "@modified":
			return c -> c.mNote == null ? one("") : one(new DateValue(c.mNote.getModified(), false, false));
		case "@isavailable":
			return c -> bool(c.mNote != null && c.mNote.getItem(text(arg(pArgs, 0, c).get(0))) != null);
		// Any @function other than those listed fails to parse with "unsupported function", while
		// Domino implements many more.
		default:
			throw new IllegalArgumentException("unsupported function " + pName);
		}
	}

	static List<Object> arg(List<Node> pArgs, int pIndex, Ctx pCtx) {
		return pIndex < pArgs.size() ? pArgs.get(pIndex).eval(pCtx) : one("");
	}

	static Node binary(String pOp, Node pA, Node pB) {
		switch (pOp) {
		case "&":
			return c -> bool(isTrue(pA.eval(c)) && isTrue(pB.eval(c)));
		case "|":
			return c -> bool(isTrue(pA.eval(c)) || isTrue(pB.eval(c)));
		case "=":
		case "<":
		case "<=":
		case ">":
		case ">=":
			// Each element of one list is compared with each element of the other, as Domino's
			// permuted operators do; Domino's plain comparisons pair elements by position, so 1:2
			// = 2:1 is true here but false there.
			return c -> bool(anyPair(pA.eval(c), pB.eval(c), pOp));
		case "!=":
		case "<>":
			// Not-equal is the negation of the all-pairs "=", so it is false as soon as any pair
			// matches, unlike Domino's positional not-equal.
			return c -> bool(!anyPair(pA.eval(c), pB.eval(c), "="));
		case ":":
			return c -> {
				List<Object> l = new ArrayList<>(pA.eval(c));
				l.addAll(pB.eval(c));
				return l;
			};
		default:
			return c -> {
				List<Object> a = pA.eval(c), b = pB.eval(c);
				int n = Math.max(a.size(), b.size());
				List<Object> l = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					Object x = a.isEmpty() ? "" : a.get(Math.min(i, a.size() - 1));
					Object y = b.isEmpty() ? "" : b.get(Math.min(i, b.size() - 1));
					// Adding text to a number concatenates here, and num turns unparsable text
					// into 0, where Domino stops with a data type error.
					if ("+".equals(pOp) && (x instanceof String || y instanceof String)) {
						l.add(text(x) + text(y));
					} else {
						double p = num(x), q = num(y);
						l.add("+".equals(pOp) ? p + q : "-".equals(pOp) ? p - q : "*".equals(pOp) ? p * q : p / q);
					}
				}
				return l;
			};
		}
	}

	// ---- parser ----

	static final class Parser {
		private final String mSrc;
		private int mPos;
		private String mTok; // current token text
		private char mKind; // 's' string, 'n' number, 'i' identifier, '@' function, 'o' operator, 'e' end

		Parser(String pSrc) {
			mSrc = pSrc;
			next();
		}

		private void next() {
			while (mPos < mSrc.length() && Character.isWhitespace(mSrc.charAt(mPos))) {
				mPos++;
			}
			if (mPos >= mSrc.length()) {
				mKind = 'e';
				mTok = "";
				return;
			}
			char c = mSrc.charAt(mPos);
			if (c == '"' || c == '{') {
				char end = c == '"' ? '"' : '}';
				StringBuilder sb = new StringBuilder();
				mPos++;
				while (mPos < mSrc.length() && mSrc.charAt(mPos) != end) {
					char ch = mSrc.charAt(mPos++);
					if (ch == '\\' && end == '"' && mPos < mSrc.length()) {
						ch = mSrc.charAt(mPos++);
					}
					sb.append(ch);
				}
				if (mPos >= mSrc.length()) {
					throw new IllegalArgumentException("unterminated string");
				}
				mPos++;
				mKind = 's';
				mTok = sb.toString();
				return;
			}
			int start = mPos;
			if (Character.isDigit(c) || (c == '.' && mPos + 1 < mSrc.length() && Character.isDigit(mSrc.charAt(mPos + 1)))) {
				while (mPos < mSrc.length() && (Character.isDigit(mSrc.charAt(mPos)) || mSrc.charAt(mPos) == '.')) {
					mPos++;
				}
				mKind = 'n';
				mTok = mSrc.substring(start, mPos);
				return;
			}
			if (c == '@' || Character.isLetter(c) || c == '$' || c == '_') {
				mPos++;
				while (mPos < mSrc.length() && (Character.isLetterOrDigit(mSrc.charAt(mPos)) || "$_.".indexOf(mSrc.charAt(mPos)) >= 0)) {
					mPos++;
				}
				mKind = c == '@' ? '@' : 'i';
				mTok = mSrc.substring(start, mPos);
				return;
			}
			// ":=" becomes a token, but no parse rule accepts it, so a formula with a temporary
			// variable fails here, though Domino allows it.
			for (String op : new String[] { "!=", "<>", "<=", ">=", ":=" }) {
				if (mSrc.startsWith(op, mPos)) {
					mPos += 2;
					mKind = 'o';
					mTok = op;
					return;
				}
			}
			mPos++;
			mKind = 'o';
			mTok = String.valueOf(c);
		}

		private boolean isOp(String pOp) {
			return mKind == 'o' && mTok.equals(pOp);
		}

		private void expect(String pOp) {
			if (!isOp(pOp)) {
				throw new IllegalArgumentException("expected " + pOp + " at " + mPos);
			}
			next();
		}

		Node program() {
			List<Node> stmts = new ArrayList<>();
			while (mKind != 'e') {
				if (isOp(";")) {
					next();
					continue;
				}
				if (mKind == 'i' && mTok.equalsIgnoreCase("SELECT")) {
					next();
				}
				stmts.add(expr());
				if (mKind != 'e') {
					expect(";");
				}
			}
			if (stmts.isEmpty()) {
				return new Lit("");
			}
			if (stmts.size() == 1) {
				return stmts.get(0);
			}
			return c -> {
				List<Object> r = null;
				for (Node n : stmts) {
					r = n.eval(c);
				}
				return r;
			};
		}

		Node expr() {
			Node n = cmp();
			while (isOp("&") || isOp("|")) {
				String op = mTok;
				next();
				n = binary(op, n, cmp());
			}
			return n;
		}

		private Node cmp() {
			Node n = add();
			// Domino's permuted comparison operators, such as *=, have no rule here.
			while (isOp("=") || isOp("!=") || isOp("<>") || isOp("<") || isOp("<=") || isOp(">") || isOp(">=")) {
				String op = mTok;
				next();
				n = binary(op, n, add());
			}
			return n;
		}

		private Node add() {
			Node n = mul();
			while (isOp("+") || isOp("-")) {
				String op = mTok;
				next();
				n = binary(op, n, mul());
			}
			return n;
		}

		private Node mul() {
			Node n = unary();
			while (isOp("*") || isOp("/")) {
				String op = mTok;
				next();
				n = binary(op, n, unary());
			}
			return n;
		}

		private Node unary() {
			if (isOp("!")) {
				next();
				Node a = unary();
				return c -> bool(!isTrue(a.eval(c)));
			}
			if (isOp("-")) {
				next();
				Node a = unary();
				if (a instanceof Lit && ((Lit) a).mValue.get(0) instanceof Double) {
					return new Lit(-(Double) ((Lit) a).mValue.get(0));
				}
				return binary("-", new Lit(0.0), a);
			}
			Node n = primary();
			while (isOp(":")) {
				next();
				Node b = primary();
				if (n instanceof Lit && b instanceof Lit) {
					List<Object> l = new ArrayList<>(((Lit) n).mValue);
					l.addAll(((Lit) b).mValue);
					n = new Lit(l);
				} else {
					n = binary(":", n, b);
				}
			}
			return n;
		}

		private Node primary() {
			switch (mKind) {
			case 's': {
				Node n = new Lit(mTok);
				next();
				return n;
			}
			case 'n': {
				Node n = new Lit(Double.parseDouble(mTok));
				next();
				return n;
			}
			case 'i': {
				String name = mTok;
				next();
				return c -> field(c, name);
			}
			case '@': {
				String name = mTok;
				next();
				List<Node> args = new ArrayList<>();
				if (isOp("(")) {
					next();
					while (!isOp(")")) {
						args.add(expr());
						if (isOp(";")) {
							next();
						} else if (!isOp(")")) {
							throw new IllegalArgumentException("expected ; or ) at " + mPos);
						}
					}
					next();
				}
				return fn(name, args);
			}
			default:
				if (isOp("(")) {
					next();
					Node n = expr();
					expect(")");
					return n;
				}
				throw new IllegalArgumentException("unexpected '" + mTok + "' at " + mPos);
			}
		}
	}
}
