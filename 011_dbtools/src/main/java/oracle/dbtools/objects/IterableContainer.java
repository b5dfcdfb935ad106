package oracle.dbtools.objects;

/**
 * A sequence of values in an object graph.
 */
public interface IterableContainer extends ContainerNode {
	/**
	 * @return the values, in order
	 */
	Iterable<Object> elements();
}
