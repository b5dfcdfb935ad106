/*
 * Immutable holder of a saved connection's name and database type, both kept as given, null
 * included.
 */
package oracle.dbtools.connections.impl;

/**
 * The definition of a saved connection: its name and the type of the database it connects to.
 */
public class Connection {
	private final String name;
	private final String type;

	public Connection(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the type of the connection, such as "Oracle"
	 */
	public String getType() {
		return type;
	}
}
