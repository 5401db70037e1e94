// Stand-in for the host server's Java API (not its real code): reads DXL into the note store and writes notes back as DXL.
package lotus.domino.standin;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public final class Dxl {
	public static final String NAMESPACE = "http://www.lotus.com/dxl";
	// import options (design and document notes)
	public static final int IGNORE = 1, CREATE = 2, REPLACE_ELSE_IGNORE = 5, REPLACE_ELSE_CREATE = 6;

	private static final String BODY = "$Body";
	private static final Pattern DATETIME = Pattern.compile("(\\d{8})?(?:T(\\d{2})(\\d{2})(\\d{2})(?:,(\\d{1,3}))?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private Dxl() {
	}

	// ---- parsing ----

	/** Parses DXL without namespaces and without loading any DTD it names. */
	public static Document parse(InputSource pSource) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(false);
		f.setValidating(false);
		f.setCoalescing(true);
		try {
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception ex) {
			// the entity resolver below still keeps the DTD from being read
		}
		DocumentBuilder b = f.newDocumentBuilder();
		b.setEntityResolver((pPublicId, pSystemId) -> new InputSource(new StringReader("")));
		return b.parse(pSource);
	}

	static String local(Node pNode) {
		String n = pNode.getNodeName();
		return n.substring(n.indexOf(':') + 1);
	}

	static List<Element> children(Element pParent, String pName) {
		List<Element> r = new ArrayList<>();
		for (Node c = pParent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE && (pName == null || local(c).equalsIgnoreCase(pName))) {
				r.add((Element) c);
			}
		}
		return r;
	}

	static Element child(Element pParent, String pName) {
		List<Element> l = children(pParent, pName);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Element> descendants(Element pParent, String pName) {
		List<Element> r = new ArrayList<>();
		for (Element c : children(pParent, null)) {
			if (local(c).equalsIgnoreCase(pName)) {
				r.add(c);
			}
			r.addAll(descendants(c, pName));
		}
		return r;
	}

	static String attr(Element pElement, String pName) {
		return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
	}

	static boolean isTrue(Element pElement, String pName) {
		return "true".equalsIgnoreCase(pElement.getAttribute(pName));
	}

	static List<String> split(String pNames) {
		List<String> r = new ArrayList<>();
		if (pNames != null) {
			for (String s : pNames.split("\\|")) {
				if (!s.trim().isEmpty()) {
					r.add(s.trim());
				}
			}
		}
		return r;
	}

	// ---- reading a whole database ----

	/** Reads a DXL database (title, ACL, design notes, documents) into the database. */
	public static void readDatabase(Db pDb, InputStream pIn) throws Exception {
		Element root = parse(new InputSource(pIn)).getDocumentElement();
		if (!local(root).equalsIgnoreCase("database")) {
			importNote(root, pDb, CREATE, CREATE);
			return;
		}
		if (root.hasAttribute("title")) {
			pDb.setTitle(root.getAttribute("title"));
		}
		for (Element e : children(root, null)) {
			if (local(e).equalsIgnoreCase("acl")) {
				readAcl(pDb, e);
			} else {
				importNote(e, pDb, CREATE, CREATE);
			}
		}
	}

	static int level(String pLevel) {
		switch (pLevel == null ? "" : pLevel.toLowerCase(Locale.ROOT)) {
		case "noaccess":
			return 0;
		case "depositor":
			return 1;
		case "reader":
			return 2;
		case "author":
			return 3;
		case "editor":
			return 4;
		case "designer":
			return 5;
		case "manager":
			return 6;
		default:
			return 2;
		}
	}

	static int userType(String pType) {
		switch (pType == null ? "" : pType.toLowerCase(Locale.ROOT)) {
		case "person":
			return 1;
		case "server":
			return 2;
		case "mixedgroup":
			return 3;
		case "persongroup":
			return 4;
		case "servergroup":
			return 5;
		default:
			return 0;
		}
	}

	static String role(String pRole) {
		String r = pRole.trim();
		return r.startsWith("[") ? r : "[" + r + "]";
	}

	@SuppressWarnings("unchecked")
	static void readAcl(Db pDb, Element pAcl) {
		Acl acl = pDb.getAcl();
		for (Element r : children(pAcl, "role")) {
			String role = role(r.getTextContent());
			if (!acl.roles.contains(role)) {
				acl.roles.add(role);
			}
		}
		String server = pDb.getServer() == null ? "" : pDb.getServer().getServerName();
		for (Element e : children(pAcl, "aclentry")) {
			String name = e.getAttribute("name").trim();
			int level = level(e.getAttribute("level"));
			if (name.equalsIgnoreCase(Acl.DEFAULT)) {
				acl.defaultLevel = level;
			} else if (name.equalsIgnoreCase("Anonymous")) {
				acl.anonymousLevel = level;
			} else if (name.indexOf('/') >= 0) {
				name = new NameImpl(name).canonical();
			}
			Object[] entry = acl.put(name, level);
			int type = userType(e.getAttribute("type"));
			entry[3] = type;
			entry[4] = type == 2 || type == 5 || name.equalsIgnoreCase(server);
			for (Element r : children(e, "role")) {
				String role = role(r.getTextContent());
				((Set<String>) entry[2]).add(role);
				if (!acl.roles.contains(role)) {
					acl.roles.add(role);
				}
			}
		}
	}

	// ---- importing notes ----

	/** Imports the notes of a DXL text (a database or one note) into the database; returns the notes written. */
	public static List<Note> importDxl(String pDxl, Db pDb, int pDesignOption, int pDocumentOption) throws Exception {
		Element root = parse(new InputSource(new StringReader(pDxl))).getDocumentElement();
		List<Note> r = new ArrayList<>();
		if (local(root).equalsIgnoreCase("database")) {
			for (Element e : children(root, null)) {
				Note n = importNote(e, pDb, pDesignOption, pDocumentOption);
				if (n != null) {
					r.add(n);
				}
			}
		} else {
			Note n = importNote(root, pDb, pDesignOption, pDocumentOption);
			if (n != null) {
				r.add(n);
			}
		}
		return r;
	}

	static int noteClass(Element pElement) {
		switch (local(pElement).toLowerCase(Locale.ROOT)) {
		case "document":
			return Note.DOCUMENT;
		case "form":
		case "subform":
		case "fileresource":
			return Note.FORM;
		case "view":
		case "folder":
			return Note.VIEW;
		case "sharedfield":
			return Note.FIELD;
		case "agent":
			return Note.FILTER;
		case "note":
			switch (pElement.getAttribute("class").toLowerCase(Locale.ROOT)) {
			case "icon":
				return Note.ICON;
			case "form":
				return Note.FORM;
			case "view":
				return Note.VIEW;
			case "field":
			case "sharedfield":
				return Note.FIELD;
			case "filter":
				return Note.FILTER;
			default:
				return Note.DOCUMENT;
			}
		default:
			return 0;
		}
	}

	/**
	 * Writes one note element into the database: the note with the noteinfo UNID is replaced
	 * (its items become those of the DXL), or a new note is created, as the option says.
	 */
	static Note importNote(Element pElement, Db pDb, int pDesignOption, int pDocumentOption) throws Exception {
		int cls = noteClass(pElement);
		if (cls == 0) {
			return null;
		}
		int option = cls == Note.DOCUMENT ? pDocumentOption : pDesignOption;
		Element info = child(pElement, "noteinfo");
		String unid = info == null ? null : attr(info, "unid");
		Note existing = unid == null ? null : pDb.getNoteByUnid(unid);
		Note n;
		// The existing note is replaced by matching its UNID alone, whereas the server's importer
		// by default also requires the DXL to come from a replica of the database before it
		// replaces or updates.
		if (existing != null && option != CREATE) {
			if (option == IGNORE) {
				return null;
			}
			n = existing;
			for (NoteItem i : n.getItems()) {
				n.removeItem(i);
			}
		} else {
			if (option == IGNORE || option == REPLACE_ELSE_IGNORE) {
				return null;
			}
			boolean keepUnid = existing == null && unid != null && unid.matches("[0-9A-Fa-f]{32}");
			n = keepUnid ? new Note(pDb, cls, unid.toUpperCase(Locale.ROOT)) : pDb.newNote(cls);
		}
		fill(n, pElement);
		pDb.save(n);
		return n;
	}

	static void fill(Note pNote, Element pElement) throws Exception {
		String kind = local(pElement).toLowerCase(Locale.ROOT);
		for (Element e : children(pElement, null)) {
			String name = local(e).toLowerCase(Locale.ROOT);
			if (name.equals("item")) {
				readItem(pNote, e);
			} else if (name.equals("body") && child(e, "richtext") != null) {
				NoteItem body = pNote.setItem(BODY, NoteItem.RICHTEXT, List.of(serialize(child(e, "richtext"))));
				body.summary = false;
			}
		}
		List<Object> names = new ArrayList<>(split(attr(pElement, "name")));
		names.addAll(split(attr(pElement, "alias")));
		if (pNote.getNoteClass() == Note.VIEW) {
			ViewDesign vd = viewDesign(pElement, names);
			pNote.design = vd;
			if (pNote.getItem("$TITLE") == null) {
				pNote.setItem("$TITLE", NoteItem.TEXT, vd.titleValues());
			}
		} else if (pNote.getItem("$TITLE") == null && !names.isEmpty()) {
			pNote.setItem("$TITLE", NoteItem.TEXT, names);
		}
		if (pNote.getNoteClass() != Note.DOCUMENT && pNote.getNoteClass() != Note.ICON && pNote.getItem("$Flags") == null) {
			pNote.setItem("$Flags", NoteItem.TEXT, List.of(kind.equals("subform") ? "U" : kind.equals("fileresource") ? "g" : ""));
		}
		if ((kind.equals("form") || kind.equals("subform")) && pNote.getItem("$Fields") == null) {
			Set<Object> fields = new LinkedHashSet<>();
			Element body = child(pElement, "body");
			if (body != null) {
				for (Element f : descendants(body, "field")) {
					if (!f.getAttribute("name").isEmpty()) {
						fields.add(f.getAttribute("name"));
					}
				}
			}
			if (!fields.isEmpty()) {
				pNote.setItem("$Fields", NoteItem.TEXT, new ArrayList<>(fields));
			}
		}
		if (kind.equals("agent") && formula(pElement, "action") != null) {
			pNote.setItem("$AssistAction", NoteItem.TEXT, List.of(formula(pElement, "action")));
		}
		if (kind.equals("document") && pNote.getItem("Form") == null && pElement.hasAttribute("form")) {
			pNote.setItem("Form", NoteItem.TEXT, List.of(pElement.getAttribute("form")));
		}
	}

	static void readItem(Note pNote, Element pItem) throws Exception {
		String name = pItem.getAttribute("name");
		if (name.isEmpty()) {
			return;
		}
		int type = NoteItem.TEXT;
		List<Object> values = new ArrayList<>();
		Element v = child(pItem, null);
		if (v != null && local(v).equalsIgnoreCase("object")) {
			// a $FILE item: each file joins the rich text item that references it
			for (Element f : descendants(v, "file")) {
				for (NoteItem i : pNote.getItems()) {
					if (i.attachments != null && !i.values.isEmpty() && NoteItem.text(i.values.get(0)).contains(" name=\"" + f.getAttribute("name") + "\"")) {
						i.attachments.add(new Object[] { f.getAttribute("name"), java.util.Base64.getMimeDecoder().decode(child(f, "filedata").getTextContent()) });
						break;
					}
				}
			}
			return;
		}
		if (v != null) {
			String kind = local(v).toLowerCase(Locale.ROOT);
			List<Element> parts = kind.endsWith("list") ? children(v, null) : List.of(v);
			if (kind.startsWith("number")) {
				type = NoteItem.NUMBERS;
				for (Element p : parts) {
					values.add(Double.valueOf(p.getTextContent().trim()));
				}
			} else if (kind.startsWith("datetime")) {
				type = NoteItem.DATETIMES;
				for (Element p : parts) {
					values.add(parseDate(p.getTextContent().trim()));
				}
			} else if (kind.equals("richtext")) {
				type = NoteItem.RICHTEXT;
				values.add(serialize(v));
			} else {
				for (Element p : parts) {
					values.add(p.getTextContent());
				}
			}
		}
		if (values.isEmpty() && type == NoteItem.TEXT) {
			values.add("");
		}
		NoteItem i = pNote.getItem(name) == null ? pNote.setItem(name, type, values) : pNote.appendItem(name, type, values);
		i.names = isTrue(pItem, "names") || isTrue(pItem, "readers") || isTrue(pItem, "authors");
		i.readers = isTrue(pItem, "readers");
		i.authors = isTrue(pItem, "authors");
		i.encrypted = isTrue(pItem, "seal");
		i.summary = type != NoteItem.RICHTEXT && !"false".equalsIgnoreCase(pItem.getAttribute("summary"));
		i.fixType();
	}

	static ViewDesign viewDesign(Element pView, List<Object> pNames) {
		ViewDesign vd = new ViewDesign();
		vd.name = pNames.isEmpty() ? "" : (String) pNames.get(0);
		for (int i = 1; i < pNames.size(); i++) {
			vd.aliases.add((String) pNames.get(i));
		}
		vd.selection = formula(pView, "selection");
		for (Element c : children(pView, "column")) {
			ColumnDesign cd = new ColumnDesign();
			cd.itemName = attr(c, "itemname");
			Element header = child(c, "columnheader");
			cd.title = header == null || attr(header, "title") == null ? "" : header.getAttribute("title");
			cd.formula = formula(c, "value");
			String sort = c.getAttribute("sort");
			cd.sorted = sort.equalsIgnoreCase("ascending") || sort.equalsIgnoreCase("descending");
			cd.descending = sort.equalsIgnoreCase("descending");
			cd.categorized = isTrue(c, "categorized");
			String resort = c.getAttribute("resort");
			cd.resortAscending = resort.equalsIgnoreCase("ascending") || resort.equalsIgnoreCase("both");
			cd.resortDescending = resort.equalsIgnoreCase("descending") || resort.equalsIgnoreCase("both");
			cd.hidden = isTrue(c, "hidden");
			Element dt = child(c, "datetimeformat");
			if (dt != null) {
				String show = dt.getAttribute("show");
				cd.timeDateFmt = show.equalsIgnoreCase("time") ? 1 : show.equalsIgnoreCase("datetime") ? 2 : 0;
			}
			Element nf = child(c, "numberformat");
			if (nf != null) {
				String f = nf.getAttribute("format");
				cd.numberFormat = f.equalsIgnoreCase("currency") ? 3 : f.equalsIgnoreCase("fixed") ? 1 : f.equalsIgnoreCase("scientific") ? 2 : 0;
				if (!nf.getAttribute("digits").isEmpty()) {
					cd.numberDigits = Integer.parseInt(nf.getAttribute("digits").trim());
				}
			}
			vd.categorized |= cd.categorized;
			vd.columns.add(cd);
		}
		return vd;
	}

	static String formula(Element pParent, String pEvent) {
		for (Element code : children(pParent, "code")) {
			if (code.getAttribute("event").equalsIgnoreCase(pEvent) && child(code, "formula") != null) {
				return child(code, "formula").getTextContent().trim();
			}
		}
		return null;
	}

	static DateValue parseDate(String pText) {
		Matcher m = DATETIME.matcher(pText);
		if (pText.isEmpty() || !m.matches()) {
			throw new IllegalArgumentException("Invalid DXL date/time: " + pText);
		}
		boolean hasDate = m.group(1) != null, hasTime = m.group(2) != null;
		String zone = m.group(6);
		TimeZone tz = zone == null ? (hasDate ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"))
				: TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone.substring(0, 3) + (zone.length() > 3 ? ":" + zone.substring(zone.length() - 2) : ""));
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		if (hasDate) {
			String d = m.group(1);
			c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
		}
		if (hasTime) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
			c.set(Calendar.SECOND, Integer.parseInt(m.group(4)));
			if (m.group(5) != null) {
				c.set(Calendar.MILLISECOND, Integer.parseInt(m.group(5)) * (m.group(5).length() == 1 ? 100 : m.group(5).length() == 2 ? 10 : 1));
			}
		}
		return new DateValue(c.getTime(), !hasTime, !hasDate);
	}

	// an element as XML text (without namespace declarations: the stored rich text has none)
	static String serialize(Element pElement) throws Exception {
		Element copy = (Element) pElement.cloneNode(true);
		stripNamespaces(copy);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(copy), new StreamResult(w));
		return w.toString();
	}

	static void stripNamespaces(Element pElement) {
		NamedNodeMap attrs = pElement.getAttributes();
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			Attr a = (Attr) attrs.item(i);
			if (a.getName().equals("xmlns") || a.getName().startsWith("xmlns:")) {
				pElement.removeAttributeNode(a);
			}
		}
		for (Element c : children(pElement, null)) {
			stripNamespaces(c);
		}
	}

	// ---- export ----

	/** One note as DXL: root by kind (form, subform, view, sharedfield, note, document), noteinfo, body first, then every item. */
	public static String exportNote(Note pNote) {
		String flags = pNote.getText("$Flags");
		String root;
		String classAttr = null;
		// Folders are written as view, and agents as note with class filter, whereas the server's
		// exporter writes folder and agent elements for them.
		switch (pNote.getNoteClass()) {
		case Note.FORM:
			root = flags.indexOf('g') >= 0 ? "fileresource" : flags.indexOf('U') >= 0 ? "subform" : "form";
			break;
		case Note.VIEW:
			root = "view";
			break;
		case Note.FIELD:
			root = "sharedfield";
			break;
		case Note.DOCUMENT:
			root = "document";
			break;
		default:
			root = "note";
			classAttr = pNote.getNoteClass() == Note.ICON ? "icon" : pNote.getNoteClass() == Note.FILTER ? "filter" : "other";
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append('<').append(root).append(" xmlns=\"").append(NAMESPACE).append("\" version=\"10.0\"");
		if (classAttr != null) {
			sb.append(" class=\"").append(classAttr).append('"');
		}
		if (pNote.getNoteClass() == Note.DOCUMENT) {
			sb.append(" form=\"").append(esc(pNote.getText("Form"))).append('"');
		} else {
			List<Object> title = pNote.getValues("$TITLE");
			if (!title.isEmpty()) {
				sb.append(" name=\"").append(esc(NoteItem.text(title.get(0)))).append('"');
				if (title.size() > 1) {
					List<String> aliases = new ArrayList<>();
					for (Object a : title.subList(1, title.size())) {
						aliases.add(NoteItem.text(a));
					}
					sb.append(" alias=\"").append(esc(String.join("|", aliases))).append('"');
				}
			}
		}
		sb.append(">\n");
		// The sequence is always written as 1 and the version, above, as 10.0 for every note,
		// whereas the server writes the note's own sequence number.
		sb.append("<noteinfo noteid=\"").append(Integer.toHexString(pNote.getNoteId())).append("\" unid=\"").append(pNote.getUnid())
				.append("\" sequence=\"1\"><created><datetime>").append(formatDate(new DateValue(pNote.getCreated(), false, false)))
				.append("</datetime></created><modified><datetime>").append(formatDate(new DateValue(pNote.getModified(), false, false)))
				.append("</datetime></modified></noteinfo>\n");
		NoteItem body = pNote.getItem(BODY);
		if (body != null || root.equals("form") || root.equals("subform")) {
			sb.append("<body>").append(body == null ? "<richtext/>" : richText(body)).append("</body>\n");
		}
		// A view is written as its items alone, with no column or code elements, whereas the
		// server's default export writes a view's columns and selection as elements.
		for (NoteItem i : pNote.getItems()) {
			if (i != body) {
				writeItem(sb, i);
			}
		}
		sb.append("</").append(root).append(">\n");
		return sb.toString();
	}

	static String richText(NoteItem pItem) {
		String v = pItem.values.isEmpty() ? "" : NoteItem.text(pItem.values.get(0));
		if (v.trim().startsWith("<richtext")) {
			return v;
		}
		return "<richtext><par>" + esc(v) + "</par></richtext>";
	}

	static void writeItem(StringBuilder pSb, NoteItem pItem) {
		pSb.append("<item name=\"").append(esc(pItem.name)).append('"');
		if (pItem.names && !pItem.readers && !pItem.authors) {
			pSb.append(" names=\"true\"");
		}
		if (pItem.readers) {
			pSb.append(" readers=\"true\"");
		}
		if (pItem.authors) {
			pSb.append(" authors=\"true\"");
		}
		if (!pItem.summary && pItem.type != NoteItem.RICHTEXT) {
			pSb.append(" summary=\"false\"");
		}
		if (pItem.encrypted) {
			pSb.append(" seal=\"true\"");
		}
		pSb.append('>');
		if (pItem.type == NoteItem.RICHTEXT) {
			pSb.append(richText(pItem));
		} else {
			String kind = pItem.type == NoteItem.NUMBERS ? "number" : pItem.type == NoteItem.DATETIMES ? "datetime" : "text";
			List<Object> values = pItem.values;
			if (values.size() > 1) {
				pSb.append('<').append(kind).append("list>");
			}
			for (Object v : values) {
				String s = v instanceof DateValue ? formatDate((DateValue) v) : NoteItem.text(v);
				if (s.isEmpty()) {
					pSb.append('<').append(kind).append("/>");
				} else {
					pSb.append('<').append(kind).append('>').append(esc(s)).append("</").append(kind).append('>');
				}
			}
			if (values.isEmpty()) {
				pSb.append('<').append(kind).append("/>");
			}
			if (values.size() > 1) {
				pSb.append("</").append(kind).append("list>");
			}
		}
		pSb.append("</item>\n");
	}

	static String formatDate(DateValue pValue) {
		String f = pValue.dateOnly ? "yyyyMMdd" : pValue.timeOnly ? "'T'HHmmss" : "yyyyMMdd'T'HHmmss";
		SimpleDateFormat df = new SimpleDateFormat(f, Locale.ROOT);
		df.setTimeZone(pValue.dateOnly ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
		String s = df.format(pValue.date);
		if (!pValue.dateOnly) {
			s += String.format(Locale.ROOT, ",%02d", (pValue.date.getTime() % 1000 + 1000) % 1000 / 10);
		}
		return pValue.dateOnly || pValue.timeOnly ? s : s + "+00";
	}

	static String esc(String pText) {
		StringBuilder sb = new StringBuilder();
		for (char c : pText.toCharArray()) {
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
