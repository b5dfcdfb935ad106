/*
 * Parses the text once into a list of literal strings and Expression parts, and expand walks that
 * list on every call. It appends each literal and lets each expression append its values. An
 * opening brace starts an expression only when the text up to the next closing brace parses as an
 * operator and names; otherwise the brace stays literal. Each expression picks a prefix and
 * separator by its operator and skips undefined names. For uri it percent-encodes values over
 * their UTF-8 bytes.
 */
package oracle.dbtools.common.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A text with <code>{name}</code> placeholders, the expressions of URI templates (RFC 6570 level
 * 3): <code>{name}</code>, <code>{+name}</code>, <code>{#name}</code>, <code>{.name}</code>,
 * <code>{/name}</code>, <code>{;name}</code>, <code>{?a,b}</code> and <code>{&amp;a,b}</code>.
 * Braces that do not enclose such an expression (for example CSS rules in a page) are text.
 * {@link #encode(String...)} substitutes values as they are, for texts such as pages and SQL;
 * {@link #uri(Map)} applies the percent-encoding of URI templates.
 */
public final class Template {
	/**
	 * When an expression body starts with one of these characters, that character is the operator;
	 * any other first character belongs to the first name.
	 */
	private static final String OPERATORS = "+#./;?&";

	private final String text;
	/**
	 * Holds String literals and Expression objects in text order; neighbouring literal characters
	 * are merged into one string.
	 */
	private final List<Object> parts = new ArrayList<>();

	/**
	 * @param text the text of the template
	 */
	public Template(CharSequence text) {
		this.text = text.toString();
		int pos = 0;
		StringBuilder literal = new StringBuilder();
		while (pos < this.text.length()) {
			char c = this.text.charAt(pos);
			if (c == '{') {
				// This finds the first closing brace, so braces do not nest: in {{a}} the first
				// brace is text, {a} is an expression and the last brace is text.
				int end = this.text.indexOf('}', pos);
				// For {a b} the space fails parsing, so only the { is appended as text and
				// scanning resumes at the next character.
				Expression e = end < 0 ? null : Expression.parse(this.text.substring(pos + 1, end));
				if (e != null) {
					if (literal.length() > 0) {
						parts.add(literal.toString());
						literal.setLength(0);
					}
					parts.add(e);
					pos = end + 1;
					continue;
				}
			}
			literal.append(c);
			pos++;
		}
		if (literal.length() > 0) {
			parts.add(literal.toString());
		}
	}

	/**
	 * @return the names of the parameters, in the order they first occur
	 */
	public List<String> parameters() {
		Set<String> names = new LinkedHashSet<>();
		for (Object part : parts) {
			if (part instanceof Expression) {
				names.addAll(((Expression) part).names);
			}
		}
		// The LinkedHashSet drops repeats, so {a}{a,b} lists a and b once each.
		return Collections.unmodifiableList(new ArrayList<>(names));
	}

	/**
	 * Substitutes the values as they are.
	 *
	 * @param pairs parameter names and values, alternating
	 * @return the text with each expression replaced; parameters without a value give nothing
	 */
	public String encode(String... pairs) {
		return expand(map(pairs), false);
	}

	/**
	 * Substitutes the values as they are.
	 *
	 * @param values the values of the parameters
	 * @return the text with each expression replaced; parameters without a value give nothing
	 */
	public String encode(Map<String, String> values) {
		return expand(values, false);
	}

	/**
	 * Expands the template as a URI template, percent-encoding the values.
	 *
	 * @param values the values of the parameters
	 * @return the URI text
	 */
	public String uri(Map<String, String> values) {
		return expand(values, true);
	}

	/**
	 * @param pairs parameter names and values, alternating
	 * @return the pairs as a map
	 */
	public static Map<String, String> map(String... pairs) {
		Map<String, String> values = new HashMap<>();
		// A trailing name without a value is ignored, and a repeated name keeps its last value.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return values;
	}

	@Override
	public String toString() {
		return text;
	}

	private String expand(Map<String, String> values, boolean uri) {
		StringBuilder b = new StringBuilder();
		for (Object part : parts) {
			if (part instanceof Expression) {
				((Expression) part).expand(values, uri, b);
			} else {
				b.append((String) part);
			}
		}
		return b.toString();
	}

	private static final class Expression {
		private final char operator;
		private final List<String> names;

		private Expression(char operator, List<String> names) {
			this.operator = operator;
			this.names = names;
		}

		static Expression parse(String body) {
			// Empty braces are not an expression, so {} stays literal text.
			if (body.isEmpty()) {
				return null;
			}
			char op = 0;
			if (OPERATORS.indexOf(body.charAt(0)) >= 0) {
				op = body.charAt(0);
				body = body.substring(1);
			}
			List<String> names = new ArrayList<>();
			// The limit -1 keeps empty names, so {a,}, {,a} or an operator alone such as {+} fail
			// and stay literal.
			for (String name : body.split(",", -1)) {
				if (name.isEmpty()) {
					return null;
				}
				for (int i = 0; i < name.length(); i++) {
					char c = name.charAt(i);
					// Names allow letters, digits, underscore, dot and hyphen; any other
					// character, such as a space, * or :, makes the braces literal.
					if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-')) {
						return null;
					}
				}
				names.add(name);
			}
			return new Expression(op, names);
		}

		void expand(Map<String, String> values, boolean uri, StringBuilder b) {
			String first;
			String separator;
			// Named operators write name=value pairs, as in a query string.
			boolean named = operator == ';' || operator == '?' || operator == '&';
			switch (operator) {
			case 0:
			case '+':
				first = "";
				separator = ",";
				break;
			case '#':
				first = "#";
				separator = ",";
				break;
			case '.':
				first = ".";
				separator = ".";
				break;
			case '/':
				first = "/";
				separator = "/";
				break;
			case ';':
				first = ";";
				separator = ";";
				break;
			case '?':
				first = "?";
				separator = "&";
				break;
			default:
				first = "&";
				separator = "&";
				break;
			}
			// Only + and # leave reserved characters unescaped.
			boolean reserved = operator == '+' || operator == '#';
			boolean any = false;
			for (String name : names) {
				String value = values.get(name);
				if (value == null) {
					continue;
				}
				// The prefix goes only before the first defined value: {?a,b} with only b set
				// gives ?b=..., and with neither set gives nothing.
				b.append(any ? separator : first);
				any = true;
				if (named) {
					b.append(name);
					// For ; an empty value writes the name alone, as in ;x, while ? and & write
					// x=.
					if (value.isEmpty() && operator == ';') {
						continue;
					}
					b.append('=');
				}
				// In encode mode values are inserted with no escaping of any kind.
				b.append(uri ? escape(value, reserved) : value);
			}
		}
	}

	private static String escape(String value, boolean allowReserved) {
		StringBuilder b = new StringBuilder();
		// Escaping works byte by byte over the UTF-8 form, so é becomes %C3%A9.
		for (byte x : value.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (x & 0xff);
			// With allowReserved, % passes through, so a value that is already percent-encoded
			// keeps its escapes.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0
					|| (allowReserved && ":/?#[]@!$&'()*+,;=%".indexOf(c) >= 0)) {
				b.append(c);
			} else {
				// Each other byte becomes % and two upper-case hex digits; a space gives %20.
				b.append('%').append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(x & 0xf, 16)));
			}
		}
		return b.toString();
	}
}
