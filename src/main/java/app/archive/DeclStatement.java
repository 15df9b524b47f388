/*
 * Holds one declaration and writes it as a source line: two spaces, the modifier and type text
 * from SourceFormat, two spaces and the name, then the first count parts, and finally ";" with
 * CRLF.
 */
package app.archive;

import java.io.IOException;
import java.io.OutputStream;

public final class DeclStatement {
	private int modifiers;
	private String name;
	private String type;
	/**
	 * Only the first count slots of items are written.
	 */
	int count;
	DeclPart[] items;

	DeclStatement(int modifiers, String name, String type) {
		this.modifiers = modifiers;
		this.name = name;
		this.type = type;
	}

	final void write(OutputStream out) throws IOException {
		out.write(new StringBuffer().append("  ").append(SourceFormat.modifierString(modifiers)).append(SourceFormat.typeString(type)).append("  ").append(name)
				.toString().getBytes());
		for (int i = 0; i < count; ++i) {
			items[i].write(out, 0);
		}
		out.write(";\r\n".getBytes());
	}
}
