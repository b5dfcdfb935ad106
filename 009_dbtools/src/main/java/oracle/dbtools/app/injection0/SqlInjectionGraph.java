/*
 * Holds only the nested set of parameter modes used by the injection analysis.
 */
package oracle.dbtools.app.injection0;

/**
 * The graph of the SQL injection analysis: how values flow from parameters into dynamic SQL.
 */
interface SqlInjectionGraph {
	/** The modes of a parameter; IN OUT is both. */
	enum ParameterMode {
		IN, OUT
	}
}
