/*
 * Writes JSON text straight to its output as the calls arrive, keeping no document in memory. A
 * stack of scopes tracks the open objects and arrays, each with a flag telling whether it has a
 * member yet, which decides when a comma is needed. afterName marks a property name still waiting
 * for its value, and topLevelWritten allows only one value outside any container. Misuse, such as
 * a value without a name inside an object, a second top-level value or an unbalanced close, throws
 * JSONIOException, as does a failure of the output.
 */
package oracle.dbtools.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.CharBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes JSON text to an {@link Appendable}, adding the separators between members and items.
 * <p>
 * After {@link #graftChildren(boolean) graftChildren(true)} the next object or array opened is
 * written without its brackets: its members or items become members or items of the enclosing
 * container.
 * </p>
 */
final class JSONWriterImpl implements JSONWriter {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private final Appendable out;
	/**
	 * The innermost open container is on top. A grafted container also gets an entry, so that its
	 * close is matched, though it writes no brackets.
	 */
	private final Deque<Scope> scopes = new ArrayDeque<>();
	/**
	 * Set by graftChildren and cleared by the next start call, whether or not that call grafts.
	 */
	private boolean graft;
	/**
	 * True between a property name and its value; names, values and closes all check it to keep
	 * the name-value order.
	 */
	private boolean afterName;
	private boolean topLevelWritten;

	JSONWriterImpl(Appendable out) {
		this.out = out;
	}

	@Override
	public JSONWriter append(JSONToken token) throws JSONIOException {
		// Sends each token type to the matching method; names and strings are written from the
		// text of their values.
		switch (token.type()) {
		case START_OBJECT:
			return startObject();
		case END_OBJECT:
			return endObject();
		case START_ARRAY:
			return startArray();
		case END_ARRAY:
			return endArray();
		case PROPERTY_NAME:
			return propertyName(String.valueOf(token.value()));
		case STRING_VALUE:
			return value(String.valueOf(token.value()));
		case NUMERIC_VALUE:
			return value((Number) token.value());
		case BOOLEAN_VALUE:
			return value((Boolean) token.value());
		case NULL_VALUE:
		// Null values, and any type not listed above, are written as null.
		default:
			return nullValue();
		}
	}

	@Override
	public JSONWriter startObject() throws JSONIOException {
		return start(true, '{');
	}

	@Override
	public JSONWriter endObject() throws JSONIOException {
		return end(true, '}');
	}

	@Override
	public JSONWriter startArray() throws JSONIOException {
		return start(false, '[');
	}

	@Override
	public JSONWriter endArray() throws JSONIOException {
		return end(false, ']');
	}

	@Override
	public JSONWriter propertyName(String name) throws JSONIOException {
		Scope scope = scopes.peek();
		// A name outside an object, or a second name before the first has its value, is refused.
		if (scope == null || !scope.object || afterName) {
			throw new JSONIOException("A property name is only allowed inside an object: " + name);
		}
		// In an object the comma goes before the name, because the name starts the member.
		separator(scope);
		quoted(name);
		write(":");
		afterName = true;
		return this;
	}

	@Override
	public JSONWriter property(String name, CharSequence value) throws JSONIOException {
		propertyName(name);
		return value(value);
	}

	@Override
	public JSONWriter value(Boolean value) throws JSONIOException {
		return scalar(value == null ? "null" : value.toString());
	}

	@Override
	public JSONWriter value(CharSequence value) throws JSONIOException {
		if (value == null) {
			return nullValue();
		}
		beforeValue();
		quoted(value);
		return this;
	}

	@Override
	public JSONWriter value(Number number) throws JSONIOException {
		if (number == null) {
			return nullValue();
		}
		// NaN and the infinities have no JSON form, so they are written as null.
		if ((number instanceof Double && (((Double) number).isNaN() || ((Double) number).isInfinite()))
				|| (number instanceof Float && (((Float) number).isNaN() || ((Float) number).isInfinite()))) {
			// not representable in JSON
			return nullValue();
		}
		// BigDecimal.toString can use exponent form, such as 1E+3, which is still valid JSON.
		String text = number instanceof BigDecimal ? ((BigDecimal) number).toString() : number.toString();
		return scalar(text);
	}

	@Override
	public JSONWriter value(Readable value) throws JSONIOException {
		if (value == null) {
			return nullValue();
		}
		beforeValue();
		write("\"");
		// The text is streamed in chunks of 4096 chars, so a long value is never held whole in
		// memory.
		CharBuffer buffer = CharBuffer.allocate(4096);
		try {
			while (value.read(buffer) != -1) {
				// flip makes the chars just read the buffer's content for escape, and clear then
				// readies the buffer for the next read.
				buffer.flip();
				escape(buffer);
				buffer.clear();
			}
		} catch (IOException e) {
			throw new JSONIOException(e);
		}
		write("\"");
		return this;
	}

	@Override
	public JSONWriter nullValue() throws JSONIOException {
		return scalar("null");
	}

	@Override
	public JSONWriter graftChildren(boolean graft) {
		this.graft = graft;
		return this;
	}

	@Override
	public void flush() throws IOException {
		// Only an output that is Flushable is flushed, and only one that is Closeable is closed;
		// any other output is left as it is.
		if (out instanceof Flushable) {
			((Flushable) out).flush();
		}
	}

	@Override
	public void close() throws IOException {
		flush();
		if (out instanceof Closeable) {
			((Closeable) out).close();
		}
	}

	private JSONWriter start(boolean object, char bracket) {
		Scope parent = scopes.peek();
		// Grafts only into an open container of the same kind, and only when no property name is
		// pending; an object that follows a name is a member's value and keeps its brackets. For
		// example, after {"a":1 the calls graftChildren(true), startObject, property b=2,
		// endObject and endObject give {"a":1,"b":2}.
		if (graft && parent != null && !afterName && parent.object == object) {
			graft = false;
			// The grafted scope writes no bracket and no separator now; its members later take
			// their commas from the parent.
			scopes.push(new Scope(object, parent));
			return this;
		}
		// Every start call clears the flag, so graftChildren applies only to the very next
		// container.
		graft = false;
		beforeValue();
		write(String.valueOf(bracket));
		scopes.push(new Scope(object, null));
		return this;
	}

	private JSONWriter end(boolean object, char bracket) {
		Scope scope = scopes.peek();
		// Closing the wrong kind of container, closing with nothing open, or closing while a name
		// still waits for its value throws.
		if (scope == null || scope.object != object || afterName) {
			throw new JSONIOException("Unbalanced " + bracket);
		}
		scopes.pop();
		// A grafted scope writes no closing bracket, since it wrote no opening one.
		if (scope.graftedInto == null) {
			write(String.valueOf(bracket));
		}
		return this;
	}

	private JSONWriter scalar(String text) {
		beforeValue();
		write(text);
		return this;
	}

	private void beforeValue() {
		Scope scope = scopes.peek();
		// Outside every container only one value may be written, and the first one sets
		// topLevelWritten.
		if (scope == null) {
			if (topLevelWritten) {
				throw new JSONIOException("Only one top level value may be written");
			}
			topLevelWritten = true;
			return;
		}
		if (scope.object) {
			// Inside an object a value must follow a name. It clears afterName and needs no comma,
			// because propertyName already wrote one.
			if (!afterName) {
				throw new JSONIOException("A value inside an object needs a property name");
			}
			afterName = false;
		} else {
			// Array items get their comma here.
			separator(scope);
		}
	}

	private void separator(Scope scope) {
		// A grafted scope uses its parent's flag, so the first member of a grafted object follows
		// the parent's earlier members with a comma.
		Scope target = scope.graftedInto == null ? scope : scope.graftedInto;
		if (target.written) {
			write(",");
		}
		target.written = true;
	}

	private void quoted(CharSequence text) {
		write("\"");
		escape(text);
		write("\"");
	}

	private void escape(CharSequence text) {
		StringBuilder b = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\b':
				b.append("\\b");
				break;
			case '\f':
				b.append("\\f");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					b.append("\\u").append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF]).append(HEX[(c >> 4) & 0xF])
							.append(HEX[c & 0xF]);
				} else {
					b.append(c);
				}
			}
		}
		// The escaped text is built up first and then written with one append.
		write(b);
	}

	private void write(CharSequence text) {
		try {
			out.append(text);
		} catch (IOException e) {
			// Output failures are wrapped in JSONIOException, which the private methods throw
			// without declaring it.
			throw new JSONIOException(e);
		}
	}

	private static final class Scope {
		private final boolean object;
		/**
		 * Null for an ordinary container; for a grafted one, the container its members are written
		 * into.
		 */
		private final Scope graftedInto;
		/**
		 * Whether a member or item has been written into this container yet, which decides whether
		 * the next one needs a comma.
		 */
		private boolean written;

		private Scope(boolean object, Scope graftedInto) {
			this.object = object;
			this.graftedInto = graftedInto;
		}
	}
}
