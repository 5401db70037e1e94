// Stand-in for the host server's Java API (not its real code): an in-memory byte stream.
package lotus.domino.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lotus.domino.NotesException;
import lotus.domino.Stream;

public class StreamImpl implements Stream {
	private ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
	private int mPosition;

	public synchronized byte[] bytes() {
		return mBytes.toByteArray();
	}

	public synchronized void append(byte[] pBytes) {
		mBytes.write(pBytes, 0, pBytes.length);
	}

	@Override
	public synchronized void setContents(InputStream pIn) throws NotesException {
		try {
			mBytes = new ByteArrayOutputStream();
			append(pIn.readAllBytes());
			mPosition = 0;
		} catch (IOException e) {
			throw new NotesException(4000, e.getMessage());
		}
	}

	@Override
	public synchronized void setContents(Reader pIn) throws NotesException {
		try {
			StringWriter w = new StringWriter();
			pIn.transferTo(w);
			mBytes = new ByteArrayOutputStream();
			append(w.toString().getBytes(StandardCharsets.UTF_8));
			mPosition = 0;
		} catch (IOException e) {
			throw new NotesException(4000, e.getMessage());
		}
	}

	@Override
	public int writeText(String pText) throws NotesException {
		return writeText(pText, 5);
	}

	// pEol: 0 CRLF, 1 LF, 2 CR, 5 none
	@Override
	public synchronized int writeText(String pText, int pEol) throws NotesException {
		String t = pText + (pEol == 0 ? "\r\n" : pEol == 1 ? "\n" : pEol == 2 ? "\r" : pEol == 3 ? System.lineSeparator() : "");
		byte[] b = t.getBytes(StandardCharsets.UTF_8);
		append(b);
		return b.length;
	}

	@Override
	public synchronized byte[] read() throws NotesException {
		byte[] all = bytes();
		int from = Math.min(mPosition, all.length);
		mPosition = all.length;
		return Arrays.copyOfRange(all, from, all.length);
	}

	@Override
	public synchronized void setPosition(int pPosition) throws NotesException {
		mPosition = pPosition;
	}

	@Override
	public synchronized void close() throws NotesException {
		mBytes = new ByteArrayOutputStream();
		mPosition = 0;
	}

	/**
	 * This is empty in the stub, while Domino's recycle frees the native stream object.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
