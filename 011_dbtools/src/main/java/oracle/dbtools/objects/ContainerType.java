package oracle.dbtools.objects;

/**
 * The kinds of container in an object graph.
 */
public enum ContainerType {
	/** A sequence of values, such as a JSON array. */
	ITERABLE,
	/** Values by name, such as a JSON object. */
	MAP;
}
