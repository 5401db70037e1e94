// Stand-in for the forms platform (not its real code): an in-memory byte buffer written and read back as streams.
package com.ibm.commons.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteStreamCache {

	private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

	public void write(int pByte) throws IOException {
		mBuffer.write(pByte);
	}

	public void write(byte[] pBytes) throws IOException {
		mBuffer.write(pBytes);
	}

	public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
		mBuffer.write(pBytes, pOffset, pLength);
	}

	public long getLength() {
		return mBuffer.size();
	}

	public byte[] toByteArray() {
		return mBuffer.toByteArray();
	}

	public OutputStream getOutputStream() {
		return mBuffer;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBuffer.toByteArray());
	}
}
