// Stand-in for the host server's Java API (not its real code): a header of a MIME entity ({name, value-with-params}).
package lotus.domino.standin;

import lotus.domino.MIMEHeader;
import lotus.domino.NotesException;

public class MIMEHeaderImpl implements MIMEHeader {
	private final MimePart mPart;
	private final String[] mHeader;

	MIMEHeaderImpl(MimePart pPart, String[] pHeader) {
		mPart = pPart;
		mHeader = pHeader;
	}

	private boolean changed() {
		if (mHeader[0].equalsIgnoreCase("Content-Type")) {
			MIMEEntityImpl.setType(mPart, mHeader[1]);
		}
		return true;
	}

	@Override
	public String getHeaderName() throws NotesException {
		return mHeader[0];
	}

	/**
	 * Both flags are ignored here and the stored text is returned as it is; in the lotus.domino
	 * API they control folding and decoding of the value.
	 */
	@Override
	public String getHeaderValAndParams(boolean pFolded, boolean pDecoded) throws NotesException {
		return mHeader[1];
	}

	@Override
	public boolean setHeaderVal(String pValue) throws NotesException {
		int semi = mHeader[1].indexOf(';');
		mHeader[1] = pValue + (semi < 0 ? "" : mHeader[1].substring(semi));
		return changed();
	}

	@Override
	public boolean setHeaderValAndParams(String pValue) throws NotesException {
		mHeader[1] = pValue;
		return changed();
	}

	@Override
	public boolean setParamVal(String pName, String pValue) throws NotesException {
		String[] parts = mHeader[1].split(";");
		StringBuilder b = new StringBuilder(parts[0].trim());
		boolean found = false;
		for (int i = 1; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.isEmpty()) {
				continue;
			}
			if (p.split("=", 2)[0].trim().equalsIgnoreCase(pName)) {
				p = pName + "=" + pValue;
				found = true;
			}
			b.append("; ").append(p);
		}
		if (!found) {
			b.append("; ").append(pName).append('=').append(pValue);
		}
		mHeader[1] = b.toString();
		return changed();
	}

	@Override
	public boolean addValText(String pText) throws NotesException {
		mHeader[1] += pText;
		return changed();
	}

	@Override
	public void remove() throws NotesException {
		mPart.headers.remove(mHeader);
	}

	/**
	 * recycle does nothing in this stub, unlike the lotus.domino API, where it frees the native
	 * header object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
