/*
 * Keeps a tnsnames.ora alias with its descriptor text. At construction it pulls the HOST, PORT,
 * SERVICE_NAME and SID values out of the descriptor with a regular expression, once, so the
 * getters only return stored fields.
 */
package oracle.dbtools.raptor.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tnsnames.ora entry: its alias and connect descriptor, with the host, port, service name and
 * SID of its (first) TCP address read from the descriptor.
 */
public class TCPTNSEntry {
	private final String connectionDescriptor;
	private final String hostname;
	private final String name;
	private final String portno;
	private final String servicename;
	private final String sid;

	public TCPTNSEntry(String name, String connectionDescriptor) {
		this.name = name;
		this.connectionDescriptor = connectionDescriptor;
		this.hostname = value(connectionDescriptor, "HOST");
		this.portno = value(connectionDescriptor, "PORT");
		this.servicename = value(connectionDescriptor, "SERVICE_NAME");
		this.sid = value(connectionDescriptor, "SID");
	}

	public String getConnectionDescriptor() {
		return connectionDescriptor;
	}

	public String getHostname() {
		return hostname;
	}

	public String getName() {
		return name;
	}

	public String getPortno() {
		return portno;
	}

	public String getServicename() {
		return servicename;
	}

	public String getSid() {
		return sid;
	}

	@Override
	public String toString() {
		return name + "=" + connectionDescriptor;
	}

	/**
	 * The value of the first {@code (KEY = value)} of the descriptor, keys matched ignoring case.
	 */
	private static String value(String descriptor, String key) {
		if (descriptor == null) {
			return null;
		}
		// The key must be followed by = and a value with no parentheses or spaces, so (HOST = db1)
		// gives db1, while a key whose value is a nested list gives null. Only the first match is
		// taken, so with two addresses the first HOST wins.
		Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^()\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE)
				.matcher(descriptor);
		return m.find() ? m.group(1).trim() : null;
	}

	static String normalizedName(String name) {
		// Locale.ROOT keeps the upper-casing independent of the default locale.
		return name.trim().toUpperCase(Locale.ROOT);
	}
}
