/*
 * Turns a vertex value into the text that a Path prints for it.
 */
package oracle.dbtools.injector.impl;

/**
 * Formats a vertex of a {@link DirectedGraph}.
 * @param <V> vertex type
 */
interface VertexFormatter<V>
{
    String apply(V value);
}
