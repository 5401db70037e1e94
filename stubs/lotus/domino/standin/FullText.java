// Stand-in for the host server's Java API (not its real code): plain full-text search (case-insensitive words; "," = OR, words AND-ed).
package lotus.domino.standin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lotus.domino.Database;

public final class FullText {
	private FullText() {
	}

	// the candidates (in their order) that match the query, at most pMax of them (pMax <= 0: all)
	public static List<Note> search(Database pDb, List<Note> pCandidates, String pQuery, int pMax) {
		List<List<String>> terms = parse(pQuery);
		List<Note> hits = new ArrayList<>();
		if (terms.isEmpty()) {
			return hits;
		}
		for (Note n : pCandidates) {
			if (pMax > 0 && hits.size() >= pMax) {
				break;
			}
			if (matches(words(n), terms)) {
				hits.add(n);
			}
		}
		return hits;
	}

	// terms separated by commas are alternatives; the words of one term must all occur
	static List<List<String>> parse(String pQuery) {
		List<List<String>> terms = new ArrayList<>();
		if (pQuery == null) {
			return terms;
		}
		for (String t : pQuery.split(",")) {
			List<String> w = split(t);
			w.removeIf(s -> s.equals("and"));
			if (!w.isEmpty()) {
				terms.add(w);
			}
		}
		return terms;
	}

	static boolean matches(Set<String> pWords, List<List<String>> pTerms) {
		for (List<String> t : pTerms) {
			if (pWords.containsAll(t)) {
				return true;
			}
		}
		return false;
	}

	// words of the text: runs of letters and digits, lower case
	public static List<String> split(String pText) {
		List<String> l = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		String t = pText.toLowerCase(Locale.ROOT);
		for (int i = 0; i <= t.length(); i++) {
			char c = i < t.length() ? t.charAt(i) : ' ';
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else if (sb.length() > 0) {
				l.add(sb.toString());
				sb.setLength(0);
			}
		}
		return l;
	}

	// every word of the note's items (text, numbers, dates, rich text, MIME text, attachment names)
	public static Set<String> words(Note pNote) {
		Set<String> w = new HashSet<>();
		for (NoteItem i : pNote.getItems()) {
			if (i.name.startsWith("$")) {
				continue;
			}
			for (Object v : i.values) {
				w.addAll(split(NoteItem.text(v)));
			}
			if (i.attachments != null) {
				for (Object[] a : i.attachments) {
					w.addAll(split(String.valueOf(a[0])));
				}
			}
			if (i.mime != null) {
				mimeWords(i.mime, w);
			}
		}
		return w;
	}

	private static void mimeWords(MimePart pPart, Set<String> pOut) {
		if ("text".equalsIgnoreCase(pPart.contentType) && pPart.header("Content-Disposition") == null) {
			Charset cs = StandardCharsets.UTF_8;
			try {
				if (pPart.charset != null) {
					cs = Charset.forName(pPart.charset);
				}
			} catch (RuntimeException ex) {
				// keep UTF-8
			}
			byte[] b = pPart.content;
			if (pPart.encoding == 1727) {
				try {
					b = java.util.Base64.getMimeDecoder().decode(b);
				} catch (IllegalArgumentException ex) {
					// keep the bytes as they are
				}
			}
			String s = new String(b, cs);
			if ("html".equalsIgnoreCase(pPart.subType)) {
				s = s.replaceAll("<[^>]*>", " ");
			}
			pOut.addAll(split(s));
		}
		for (MimePart c : pPart.children) {
			mimeWords(c, pOut);
		}
	}
}
