// Stand-in for the host server's Java API (not its real code): the stored design of a view (name, selection, columns).
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.List;

public final class ViewDesign {
	public String name;
	public List<String> aliases = new ArrayList<>();
	public String selection;
	public boolean categorized;
	public List<ColumnDesign> columns = new ArrayList<>();

	public ViewDesign copy() {
		ViewDesign c = new ViewDesign();
		c.name = name;
		c.aliases = new ArrayList<>(aliases);
		c.selection = selection;
		c.categorized = categorized;
		for (ColumnDesign cd : columns) {
			c.columns.add(cd.copy());
		}
		return c;
	}

	public boolean isNamed(String pName) {
		if (pName == null) {
			return false;
		}
		String n = pName.trim();
		if (name != null) {
			for (String part : name.split("\\|")) {
				if (n.equalsIgnoreCase(part.trim())) {
					return true;
				}
			}
		}
		if (aliases != null) {
			for (String a : aliases) {
				if (n.equalsIgnoreCase(a == null ? null : a.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	// the stored name is "name|alias|..." in the note's $TITLE
	public List<Object> titleValues() {
		List<Object> t = new ArrayList<>();
		t.add(name == null ? "" : name);
		t.addAll(aliases);
		return t;
	}
}
