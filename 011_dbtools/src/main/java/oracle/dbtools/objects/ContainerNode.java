/*
 * Shared view of sequence and map containers: their kind, whether they are empty, and their
 * element count.
 */
package oracle.dbtools.objects;

/**
 * A container in an object graph: a sequence or a map of values. Leaves are scalars.
 */
public interface ContainerNode {
	/**
	 * @return the kind of container
	 */
	ContainerType type();

	boolean isEmpty();

	int size();
}
