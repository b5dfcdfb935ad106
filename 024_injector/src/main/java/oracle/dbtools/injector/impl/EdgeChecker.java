package oracle.dbtools.injector.impl;

/**
 * Decides whether a walk of a {@link DirectedGraph} follows an edge.
 * @param <V> vertex type
 * @param <E> edge type
 */
interface EdgeChecker<V, E>
{
    /**
     * @param origin the vertex the edge leaves
     * @param edge the edge value
     * @param destination the vertex the edge enters
     * @return true to follow the edge
     */
    boolean follow(V origin, E edge, V destination);
}
