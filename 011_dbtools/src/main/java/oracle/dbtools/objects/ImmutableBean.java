package oracle.dbtools.objects;

/**
 * Marks a class whose instances are values: an object graph shows them as a map of their getter
 * results.
 *
 * @see Serialize
 */
public interface ImmutableBean {
}
