// Stand-in for the forms platform (not its real code): writes a JSON tree as JSON text.
package com.ibm.json.saj;

import com.ibm.json.saj.ast.ArrayNode;
import com.ibm.json.saj.ast.Node;
import com.ibm.json.saj.ast.ObjectNode;
import com.ibm.json.saj.ast.PropertyNode;
import com.ibm.json.saj.ast.ScalarNode;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

public class JSONWriter implements Closeable {
	private final Writer mWriter;

	public JSONWriter(Writer pWriter) {
		mWriter = pWriter;
	}

	public void writeJSON(Node pNode) throws IOException {
		write(pNode);
		mWriter.flush();
	}

	@Override
	public void close() throws IOException {
		mWriter.close();
	}

	private void write(Node pNode) throws IOException {
		if (pNode instanceof ObjectNode) {
			mWriter.write('{');
			boolean first = true;
			for (PropertyNode property : ((ObjectNode)pNode).getProperties()) {
				if (!first) {
					mWriter.write(',');
				}
				first = false;
				writeString(property.getName());
				mWriter.write(':');
				write(property.getValue());
			}
			mWriter.write('}');
		} else if (pNode instanceof ArrayNode) {
			mWriter.write('[');
			boolean first = true;
			for (Node element : (ArrayNode)pNode) {
				if (!first) {
					mWriter.write(',');
				}
				first = false;
				write(element);
			}
			mWriter.write(']');
		} else if (pNode == null || pNode.getValue() == null) {
			mWriter.write("null");
		} else if (((ScalarNode)pNode).getKind() == ScalarNode.Kind.STRING) {
			writeString(pNode.getValue());
		} else {
			mWriter.write(pNode.getValue());
		}
	}

	private void writeString(String pText) throws IOException {
		StringBuilder result = new StringBuilder("\"");
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
			case '"': result.append("\\\""); break;
			case '\\': result.append("\\\\"); break;
			case '\n': result.append("\\n"); break;
			case '\r': result.append("\\r"); break;
			case '\t': result.append("\\t"); break;
			case '\b': result.append("\\b"); break;
			case '\f': result.append("\\f"); break;
			default:
				if (c < 0x20) {
					result.append(String.format("\\u%04x", (int)c));
				} else {
					result.append(c);
				}
			}
		}
		result.append('"');
		mWriter.write(result.toString());
	}
}
