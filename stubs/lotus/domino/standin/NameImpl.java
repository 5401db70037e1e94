// Stand-in for the host server's Java API (not its real code): a parsed user, group or server name.
package lotus.domino.standin;

import lotus.domino.Name;

public class NameImpl implements Name {
	private String mCommon = "", mOrg = "", mCountry = "";
	private final String[] mOus = { "", "", "", "" };
	private int mOuCount;
	private final String mSource;

	public NameImpl(String pName) {
		mSource = pName == null ? "" : pName.trim();
		String[] parts = mSource.split("/");
		if (mSource.contains("=")) {
			for (String p : parts) {
				int eq = p.indexOf('=');
				String k = eq < 0 ? "CN" : p.substring(0, eq).trim().toUpperCase();
				String v = eq < 0 ? p.trim() : p.substring(eq + 1).trim();
				if (k.equals("CN")) {
					mCommon = v;
				} else if (k.equals("OU")) {
					addOu(v);
				} else if (k.equals("O")) {
					mOrg = v;
				} else if (k.equals("C")) {
					mCountry = v;
				}
			}
		} else if (parts.length > 1) {
			int last = parts.length - 1;
			if (parts.length > 2 && parts[last].trim().length() == 2) {
				mCountry = parts[last--].trim();
			}
			mCommon = parts[0].trim();
			mOrg = parts[last].trim();
			for (int i = 1; i < last; i++) {
				addOu(parts[i].trim());
			}
		} else {
			mCommon = mSource;
		}
	}

	private void addOu(String pOu) {
		if (mOuCount < 4) {
			mOus[mOuCount++] = pOu;
		}
	}

	public String canonical() {
		if (mOrg.isEmpty()) {
			return mSource;
		}
		StringBuilder b = new StringBuilder(mCommon.equals("*") ? "*" : "CN=" + mCommon);
		for (int i = 0; i < mOuCount; i++) {
			b.append("/OU=").append(mOus[i]);
		}
		b.append("/O=").append(mOrg);
		if (!mCountry.isEmpty()) {
			b.append("/C=").append(mCountry);
		}
		return b.toString();
	}

	public String abbreviated() {
		if (mOrg.isEmpty()) {
			return mSource;
		}
		StringBuilder b = new StringBuilder(mCommon);
		for (int i = 0; i < mOuCount; i++) {
			b.append('/').append(mOus[i]);
		}
		b.append('/').append(mOrg);
		if (!mCountry.isEmpty()) {
			b.append('/').append(mCountry);
		}
		return b.toString();
	}

	// "*/OU=../O=.." wildcard forms of this name, most specific first
	public java.util.List<String> wildcards() {
		java.util.List<String> r = new java.util.ArrayList<>();
		if (!mOrg.isEmpty()) {
			String tail = "/O=" + mOrg + (mCountry.isEmpty() ? "" : "/C=" + mCountry);
			for (int i = 0; i <= mOuCount; i++) {
				StringBuilder b = new StringBuilder("*");
				for (int j = i; j < mOuCount; j++) {
					b.append("/OU=").append(mOus[j]);
				}
				r.add(b.append(tail).toString());
			}
		}
		r.add("*");
		return r;
	}

	@Override
	public String getCanonical() {
		return canonical();
	}

	@Override
	public String getAbbreviated() {
		return abbreviated();
	}

	@Override
	public String getCommon() {
		return mCommon;
	}

	@Override
	public String getOrganization() {
		return mOrg;
	}

	@Override
	public String getOrgUnit1() {
		return mOus[0];
	}

	@Override
	public String getOrgUnit2() {
		return mOus[1];
	}

	@Override
	public String getOrgUnit3() {
		return mOus[2];
	}

	@Override
	public String getOrgUnit4() {
		return mOus[3];
	}

	@Override
	public String getCountry() {
		return mCountry;
	}

	@Override
	public boolean isHierarchical() {
		return !mOrg.isEmpty();
	}

	/**
	 * This recycle is empty and frees nothing; the lotus.domino API releases the native name
	 * object here.
	 */
	@Override
	public void recycle() {
	}

	@Override
	public String toString() {
		return canonical();
	}
}
