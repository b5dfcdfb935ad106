/*
 * Keeps one graph vertex: its index, its value, the edges leaving it with their destination
 * indexes, and the values of the edges entering it. connect() on the source updates both its own
 * outgoing list and the destination's incoming list, so the two sides always agree.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertex of a {@link DirectedGraph}: its value, the edges leaving it and the edges entering it.
 * @param <V> vertex type
 * @param <E> edge type
 */
final class Vertex<V, E>
{
    Vertex(final int index, final V value)
    {
        this.index = index;
        this.value = value;
    }

    /**
     * @return the values of the edges entering this vertex, in the order they were connected
     */
    Iterable<E> incomingEdges()
    {
        return Collections.unmodifiableList(incoming);
    }

    int index()
    {
        return index;
    }

    boolean isRoot()
    {
        // Root here means that no edge leaves this vertex, and terminal that no edge enters it; an
        // unconnected vertex is both.
        return outgoing.isEmpty();
    }

    boolean isTerminal()
    {
        return incoming.isEmpty();
    }

    /**
     * @return the edges leaving this vertex, in the order they were connected
     */
    List<Edge<E>> outgoingEdges()
    {
        return Collections.unmodifiableList(outgoing);
    }

    V value()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    void connect(final E edge, final Vertex<V, E> destination)
    {
        // The destination is stored by index, to be looked up in the owning graph; connecting the
        // same pair twice yields two parallel edges.
        outgoing.add(new Edge<E>(edge, destination.index));
        destination.incoming.add(edge);
    }

    private final int index;
    private final V value;
    private final List<Edge<E>> outgoing = new ArrayList<>();
    private final List<E> incoming = new ArrayList<>();

    /**
     * An edge leaving a vertex.
     */
    static final class Edge<E>
    {
        private Edge(final E value, final int destination)
        {
            this.value = value;
            this.destination = destination;
        }

        int destination()
        {
            return destination;
        }

        E value()
        {
            return value;
        }

        private final E value;
        private final int destination;
    }
}
