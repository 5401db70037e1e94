// Stand-in for the forms platform (not its real code): reads JSON text into a JSON tree.
package com.ibm.json.saj;

import com.ibm.json.saj.ast.ArrayNode;
import com.ibm.json.saj.ast.Node;
import com.ibm.json.saj.ast.ObjectNode;
import com.ibm.json.saj.ast.PropertyNode;
import com.ibm.json.saj.ast.ScalarNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class JSONReader implements Closeable {
	private final Reader mReader;
	private String mText;
	private int mPos;

	public JSONReader(Reader pReader) {
		mReader = pReader;
	}

	/**
	 * Reads one JSON value (the whole input) and returns its tree.
	 */
	public Node readJSON() throws SajException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			int count;
			while ((count = mReader.read(buffer)) != -1) {
				text.append(buffer, 0, count);
			}
		} catch (IOException ex) {
			throw new SajException(ex.getMessage(), ex);
		}
		mText = text.toString();
		mPos = 0;
		Node result = readValue();
		skipSpace();
		if (mPos != mText.length()) {
			throw error("unexpected text after the value");
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		mReader.close();
	}

	private Node readValue() throws SajException {
		skipSpace();
		if (mPos >= mText.length()) {
			throw error("unexpected end of input");
		}
		char c = mText.charAt(mPos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return new ScalarNode(ScalarNode.Kind.STRING, readString());
		case 't':
			readWord("true");
			return new ScalarNode(ScalarNode.Kind.BOOLEAN, "true");
		case 'f':
			readWord("false");
			return new ScalarNode(ScalarNode.Kind.BOOLEAN, "false");
		case 'n':
			readWord("null");
			return new ScalarNode(ScalarNode.Kind.NULL, null);
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("unexpected character '" + c + "'");
		}
	}

	private ObjectNode readObject() throws SajException {
		ObjectNode object = new ObjectNode();
		mPos++;
		skipSpace();
		if (peek() == '}') {
			mPos++;
			return object;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("property name expected");
			}
			String name = readString();
			skipSpace();
			expect(':');
			object.addProperty(new PropertyNode(name, readValue()));
			skipSpace();
			char c = next();
			if (c == '}') {
				return object;
			}
			if (c != ',') {
				throw error("',' or '}' expected");
			}
		}
	}

	private ArrayNode readArray() throws SajException {
		ArrayNode array = new ArrayNode();
		mPos++;
		skipSpace();
		if (peek() == ']') {
			mPos++;
			return array;
		}
		while (true) {
			array.add(readValue());
			skipSpace();
			char c = next();
			if (c == ']') {
				return array;
			}
			if (c != ',') {
				throw error("',' or ']' expected");
			}
		}
	}

	private String readString() throws SajException {
		mPos++;
		StringBuilder result = new StringBuilder();
		while (true) {
			char c = next();
			if (c == '"') {
				return result.toString();
			}
			if (c != '\\') {
				result.append(c);
				continue;
			}
			char e = next();
			switch (e) {
			case '"': result.append('"'); break;
			case '\\': result.append('\\'); break;
			case '/': result.append('/'); break;
			case 'b': result.append('\b'); break;
			case 'f': result.append('\f'); break;
			case 'n': result.append('\n'); break;
			case 'r': result.append('\r'); break;
			case 't': result.append('\t'); break;
			case 'u':
				if (mPos + 4 > mText.length()) {
					throw error("bad unicode escape");
				}
				try {
					result.append((char)Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad unicode escape");
				}
				mPos += 4;
				break;
			default:
				throw error("bad escape '\\" + e + "'");
			}
		}
	}

	private Node readNumber() throws SajException {
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) {
			mPos++;
		}
		String number = mText.substring(start, mPos);
		try {
			Double.parseDouble(number);
		} catch (NumberFormatException ex) {
			throw error("bad number '" + number + "'");
		}
		return new ScalarNode(ScalarNode.Kind.NUMBER, number);
	}

	private void readWord(String pWord) throws SajException {
		if (!mText.startsWith(pWord, mPos)) {
			throw error("unexpected text");
		}
		mPos += pWord.length();
	}

	private void expect(char pChar) throws SajException {
		if (next() != pChar) {
			throw error("'" + pChar + "' expected");
		}
	}

	private char peek() throws SajException {
		if (mPos >= mText.length()) {
			throw error("unexpected end of input");
		}
		return mText.charAt(mPos);
	}

	private char next() throws SajException {
		char c = peek();
		mPos++;
		return c;
	}

	private void skipSpace() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
			mPos++;
		}
	}

	private SajException error(String pMessage) {
		return new SajException("JSON parse error at " + mPos + ": " + pMessage);
	}
}
