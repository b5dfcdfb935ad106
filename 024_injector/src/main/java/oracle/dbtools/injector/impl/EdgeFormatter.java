package oracle.dbtools.injector.impl;

/**
 * Formats the label of an edge of a {@link DirectedGraph}.
 * @param <V> vertex type
 * @param <E> edge type
 */
interface EdgeFormatter<V, E>
{
    /**
     * @param value the edge value
     * @param destination the vertex the edge enters
     * @return the label, empty for none
     */
    String apply(E value, V destination);
}
