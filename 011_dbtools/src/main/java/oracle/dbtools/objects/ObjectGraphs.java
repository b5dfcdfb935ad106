package oracle.dbtools.objects;

/**
 * Turns objects into object graphs: scalars, {@link IterableContainer}s and {@link MapContainer}s,
 * for example to write them as JSON.
 */
public interface ObjectGraphs {
	/**
	 * @return the object as an object graph node
	 * @throws IllegalArgumentException if the object cannot be part of an object graph
	 */
	Object adapt(Object objectGraph);

	/**
	 * @return true if values of the type can be part of an object graph
	 */
	boolean isLegal(Class<?> type);
}
