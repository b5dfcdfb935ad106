/*
 * Holds an immutable walk through a graph, checked at construction so that edge i joins vertex i
 * to vertex i+1. Equality and hashing depend only on the two lists. The formatters serve only
 * toString, which renders the walk as a readable chain, for example a dependency cycle.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A walk through a {@link DirectedGraph}: n+1 vertices joined by n edges. A cycle starts and ends
 * at the same vertex.
 * @param <V> vertex type
 * @param <E> edge type
 */
final class Path<V, E>
{
    Path(final List<V> vertices, final List<E> edges, final VertexFormatter<V> vertexFormatter, final EdgeFormatter<V, E> edgeFormatter)
    {
        // A single vertex with no edges is a valid walk; two vertices with two edges are rejected.
        if (vertices.size() != edges.size() + 1) {
            throw new IllegalArgumentException();
        }
        // Copying keeps later changes to the caller's lists out of the path.
        this.vertices = Collections.unmodifiableList(new ArrayList<>(vertices));
        this.edges = Collections.unmodifiableList(new ArrayList<>(edges));
        this.vertexFormatter = vertexFormatter;
        this.edgeFormatter = edgeFormatter;
    }

    List<E> edges()
    {
        return edges;
    }

    boolean isCycle()
    {
        // At least two vertices are needed: A alone is not a cycle, but A, B, A is.
        return vertices.size() > 1 && vertices.get(0).equals(vertices.get(vertices.size() - 1));
    }

    V origin()
    {
        return vertices.get(0);
    }

    List<V> vertices()
    {
        return vertices;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Path)) {
            return false;
        }
        final Path<?, ?> other = (Path<?, ?>) obj;
        return vertices.equals(other.vertices) && edges.equals(other.edges);
    }

    @Override
    public int hashCode()
    {
        return 31 * vertices.hashCode() + edges.hashCode();
    }

    /**
     * For example {@code "A" -> "B" -[(provides @Named(x) C)]-> "C"}.
     */
    @Override
    public String toString()
    {
        final StringBuilder b = new StringBuilder();
        b.append(vertexFormatter.apply(vertices.get(0)));
        for (int i = 0; i < edges.size(); ++i) {
            final V destination = vertices.get(i + 1);
            final String label = edgeFormatter.apply(edges.get(i), destination);
            // An empty or null label gives a bare arrow, A -> B; any other label gives A
            // -[label]-> B.
            if (label == null || label.isEmpty()) {
                b.append(" -> ");
            } else {
                b.append(" -[").append(label).append("]-> ");
            }
            b.append(vertexFormatter.apply(destination));
        }
        return b.toString();
    }

    private final List<V> vertices;
    private final List<E> edges;
    /**
     * Left out of equals and hashCode, so walks that differ only in their formatters compare
     * equal.
     */
    private final transient VertexFormatter<V> vertexFormatter;
    private final transient EdgeFormatter<V, E> edgeFormatter;
}
