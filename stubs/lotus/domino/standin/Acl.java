// Stand-in for the host server's Java API (not its real code): the stored access control list of a database.
package lotus.domino.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Acl {
	public static final String DEFAULT = "-default-";

	public List<String> roles = new ArrayList<>();
	public int defaultLevel = 4;
	public int anonymousLevel = -1;
	public int internetLevel = 6;
	// key: lower-case canonical name -> {String name, Integer level, Set<String> roles, Integer userType, Boolean server}
	public LinkedHashMap<String, Object[]> entries = new LinkedHashMap<>();

	public synchronized Object[] put(String pName, int pLevel) {
		String k = pName.toLowerCase(Locale.ROOT);
		Object[] e = entries.get(k);
		if (e == null) {
			e = new Object[] { pName, pLevel, new LinkedHashSet<String>(), 0, false, null, null };
			entries.put(k, e);
		} else {
			e[1] = pLevel;
		}
		return e;
	}

	// the entries that apply: the person's own entry (by the name that comes first), else those naming one of the names, else Anonymous's level or -Default-
	private List<Object[]> matching(Collection<String> pNames) {
		Object[] own = pNames.isEmpty() ? null : entries.get(pNames.iterator().next().toLowerCase(Locale.ROOT));
		if (own != null) {
			return List.<Object[]>of(own);
		}
		Set<String> keys = new HashSet<>();
		boolean anonymous = false;
		for (String n : pNames) {
			keys.add(n.toLowerCase(Locale.ROOT));
			anonymous |= n.equalsIgnoreCase("Anonymous");
		}
		List<Object[]> r = new ArrayList<>();
		for (Map.Entry<String, Object[]> e : entries.entrySet()) {
			if (keys.contains(e.getKey())) {
				r.add(e.getValue());
			}
		}
		if (r.isEmpty() && anonymous && anonymousLevel >= 0) {
			r.add(new Object[] { "Anonymous", anonymousLevel, new LinkedHashSet<String>(), 0, false, null, null });
		}
		if (r.isEmpty()) {
			Object[] d = entries.get(DEFAULT);
			r.add(d != null ? d : new Object[] { "-Default-", defaultLevel, new LinkedHashSet<String>(), 0, false, null, null });
		}
		return r;
	}

	public synchronized int levelFor(Collection<String> pNamesAndGroups) {
		int level = 0;
		for (Object[] e : matching(pNamesAndGroups)) {
			level = Math.max(level, (Integer) e[1]);
		}
		return level;
	}

	@SuppressWarnings("unchecked")
	public synchronized Set<String> rolesFor(Collection<String> pNamesAndGroups) {
		Set<String> r = new LinkedHashSet<>();
		for (Object[] e : matching(pNamesAndGroups)) {
			for (String role : (Set<String>) e[2]) {
				r.add(role.startsWith("[") ? role : "[" + role + "]");
			}
		}
		return r;
	}

	// 1 create documents, 2 delete documents, 64 read public documents; an entry without its own flags gets them by level
	public synchronized int privilegesFor(Collection<String> pNamesAndGroups) {
		int p = 0;
		for (Object[] e : matching(pNamesAndGroups)) {
			int level = (Integer) e[1];
			Object create = e.length > 5 ? e[5] : null, delete = e.length > 6 ? e[6] : null;
			p |= (create == null ? level >= 3 : level >= 3 && (Boolean) create) ? 1 : 0;
			p |= (delete == null ? level >= 4 : level >= 3 && (Boolean) delete) ? 2 : 0;
			p |= level >= 1 ? 64 : 0;
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	public synchronized Acl copy() {
		Acl c = new Acl();
		c.roles.addAll(roles);
		c.defaultLevel = defaultLevel;
		c.anonymousLevel = anonymousLevel;
		c.internetLevel = internetLevel;
		for (Map.Entry<String, Object[]> e : entries.entrySet()) {
			Object[] v = e.getValue().clone();
			v[2] = new LinkedHashSet<>((Set<String>) v[2]);
			c.entries.put(e.getKey(), v);
		}
		return c;
	}
}
