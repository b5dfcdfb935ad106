/*
 * Holds an in-memory list of Connection objects and looks them up by type and name, matching both
 * fields with ModelUtil.areEqual.
 */
package oracle.dbtools.connections.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.ModelUtil;

public class ConnectionsList {
	public List<Connection> connections = new ArrayList<Connection>();
	public List<Connection> getConnections(){
		// Returns a copy, so changing the result leaves the stored list untouched; the public
		// field itself is handed out uncopied.
		return new ArrayList<Connection>(connections);
	}
	public void setConnections(List<Connection> value){
		this.connections = new ArrayList<Connection>(value);
	}
	
	public List<Connection> getConnections(String protType) {
		return connections.stream().filter(p->ModelUtil.areEqual(p.getType(), protType)).collect(Collectors.toList());
	}
	/**
	 * Returns the first match in insertion order, or null when none matches.
	 */
	public Connection getConnection(String protType, String name) {
		return connections.stream().filter(p->ModelUtil.areEqual(p.getType(), protType) && ModelUtil.areEqual(p.getName(), name)).findFirst().orElse(null);
	}
	public boolean removeConnection(String protType, String name) {
		// Removes every entry matching both type and name, and returns true only if at least one
		// was removed.
		return connections.removeIf(p->ModelUtil.areEqual(p.getType(), protType) && ModelUtil.areEqual(p.getName(), name));
	}
	public void addConnection(Connection connection) {
		connections.add(connection);
	}
}
