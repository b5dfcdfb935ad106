/*
 * Stores a fixed directed graph as a list of vertices numbered by insertion order, plus a map from
 * value to index. The Builder collects vertices and edges and merges equal values into one vertex.
 * build() freezes them, computes roots and terminals once, and under REPORT walks from every
 * vertex to reject cycles. walk() drives a recursive visit that marks each vertex UNSEEN, ON_STACK
 * or DONE and keeps the current path's vertices and edges on two parallel stacks. Any followed
 * edge that points back onto the stack becomes a Path. The EdgeChecker filters edges only during
 * walks; toString prints every edge.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Immutable directed graph whose vertices hold values of type V and whose edges hold values of
 * type E. Vertices are numbered in the order they were first added.
 * <p>
 * Roots are the vertices no edge leaves; terminals are the vertices no edge enters. Walks of the
 * graph (cycle checks, descendants) follow only the edges the {@link EdgeChecker} accepts.
 * </p>
 * @param <V> vertex type
 * @param <E> edge type
 */
final class DirectedGraph<V, E>
{
    /**
     * What building a graph does with cycles.
     */
    enum CyclePolicy
    {
        /** throw {@link DirectedGraphCycleException} listing the cycles */
        REPORT,
        /** keep the graph as it is */
        IGNORE;
    }

    private DirectedGraph(final Builder<V, E> builder)
    {
        this.vertices = Collections.unmodifiableList(new ArrayList<>(builder.vertices));
        this.indices = builder.indices;
        this.edgeChecker = builder.edgeChecker;
        this.edgeFormatter = builder.edgeFormatter;
        this.vertexFormatter = builder.vertexFormatter;
        // Linked sets keep roots and terminals in index order, since the vertices are scanned from
        // index 0 upward.
        final Set<Integer> roots = new LinkedHashSet<>();
        final Set<Integer> terminals = new LinkedHashSet<>();
        for (final Vertex<V, E> vertex : vertices) {
            if (vertex.isRoot()) {
                roots.add(vertex.index());
            }
            if (vertex.isTerminal()) {
                terminals.add(vertex.index());
            }
        }
        this.roots = Collections.unmodifiableSet(roots);
        this.terminals = Collections.unmodifiableSet(terminals);
    }

    /**
     * @param value the vertex value
     * @return the index of the vertex holding the value, or -1 if there is none
     */
    int index(final V value)
    {
        // Lookup uses the value's equals and hashCode, the same test the builder uses to merge
        // vertices.
        final Integer index = indices.get(value);
        return index == null ? -1 : index.intValue();
    }

    /**
     * @return indices of the vertices no edge leaves
     */
    Set<Integer> roots()
    {
        return roots;
    }

    int size()
    {
        return vertices.size();
    }

    /**
     * @return indices of the vertices no edge enters
     */
    Set<Integer> terminals()
    {
        return terminals;
    }

    Vertex<V, E> vertex(final int index)
    {
        return vertices.get(index);
    }

    /**
     * Walks the graph depth first from the given vertices along the followed edges.
     * @param starts indices of the vertices to start from
     * @param postOrder if not null, receives each vertex reached after all the vertices it leads
     *            to
     * @param firstOnly stop at the first cycle
     * @return the cycles found
     */
    List<Path<V, E>> walk(final Iterable<Integer> starts, final List<Integer> postOrder, final boolean firstOnly)
    {
        // The state array is fresh on each call, so one walk never affects another; every entry
        // starts as UNSEEN, which is 0.
        final byte[] state = new byte[vertices.size()];
        final List<Path<V, E>> cycles = new ArrayList<>();
        // stack holds the vertex indices on the current path and edges holds the edge values
        // between them, so edges is always one shorter than stack.
        final List<Integer> stack = new ArrayList<>();
        final List<E> edges = new ArrayList<>();
        for (final int start : starts) {
            // A start already reached from an earlier start is skipped, so each vertex is visited
            // at most once per walk.
            if (state[start] == UNSEEN) {
                visit(start, state, stack, edges, postOrder, cycles, firstOnly);
                if (firstOnly && !cycles.isEmpty()) {
                    break;
                }
            }
        }
        return cycles;
    }

    /**
     * An edge into an ON_STACK vertex closes a cycle. An edge into a DONE vertex is ignored
     * because that vertex was fully explored earlier. So one Path is recorded per back edge, not
     * one per distinct cycle.
     */
    private void visit(final int index, final byte[] state, final List<Integer> stack, final List<E> edges, final List<Integer> postOrder,
            final List<Path<V, E>> cycles, final boolean firstOnly)
    {
        state[index] = ON_STACK;
        stack.add(index);
        final Vertex<V, E> vertex = vertices.get(index);
        for (final Vertex.Edge<E> edge : vertex.outgoingEdges()) {
            // With firstOnly set, a cycle recorded by a deeper call skips the remaining edges
            // here. The vertex is still popped and still added to postOrder.
            if (firstOnly && !cycles.isEmpty()) {
                break;
            }
            final int destination = edge.destination();
            // A rejected edge is neither walked nor counted toward cycles; if checker rejects A to
            // B, B stays UNSEEN unless another edge reaches it.
            if (!edgeChecker.follow(vertex.value(), edge.value(), vertices.get(destination).value())) {
                continue;
            }
            if (state[destination] == ON_STACK) {
                cycles.add(cycle(stack, edges, destination, edge.value()));
            } else if (state[destination] == UNSEEN) {
                // The edge is pushed before the recursive call and popped after it, which keeps
                // edges aligned with stack.
                edges.add(edge.value());
                visit(destination, state, stack, edges, postOrder, cycles, firstOnly);
                edges.remove(edges.size() - 1);
            }
        }
        // Popping and marking DONE only after all edges means post order lists a vertex after
        // everything it leads to, so A to B to C gives C, B, A.
        stack.remove(stack.size() - 1);
        state[index] = DONE;
        if (postOrder != null) {
            postOrder.add(index);
        }
    }

    /**
     * Takes the stack from the destination's position to the top and then repeats the destination.
     * With stack [A, B, C], edges [ab, bc] and closing edge cb into B, this gives vertices [B, C,
     * B] and edges [bc, cb].
     */
    private Path<V, E> cycle(final List<Integer> stack, final List<E> edges, final int destination, final E closing)
    {
        final int from = stack.indexOf(destination);
        final List<V> values = new ArrayList<>();
        for (int i = from; i < stack.size(); ++i) {
            values.add(vertices.get(stack.get(i)).value());
        }
        values.add(vertices.get(destination).value());
        final List<E> path = new ArrayList<>(edges.subList(from, edges.size()));
        path.add(closing);
        return new Path<>(values, path, vertexFormatter, edgeFormatter);
    }

    /**
     * Graphviz form of the graph.
     */
    @Override
    public String toString()
    {
        // Writes Graphviz DOT. A vertex that is both root and terminal has no edges, so it is
        // listed alone to keep it in the output. Every edge is printed whatever the EdgeChecker
        // says. Double quotes in labels are escaped, but vertex text is written unquoted.
        final StringBuilder b = new StringBuilder("digraph {\n");
        for (final Vertex<V, E> vertex : vertices) {
            final String origin = vertexFormatter.apply(vertex.value());
            if (vertex.isRoot() && vertex.isTerminal()) {
                b.append("  ").append(origin).append(";\n");
            }
            for (final Vertex.Edge<E> edge : vertex.outgoingEdges()) {
                final V destination = vertices.get(edge.destination()).value();
                b.append("  ").append(origin).append(" -> ").append(vertexFormatter.apply(destination));
                final String label = edgeFormatter.apply(edge.value(), destination);
                if (label != null && !label.isEmpty()) {
                    b.append(" [label=\"").append(label.replace("\"", "\\\"")).append("\"]");
                }
                b.append(";\n");
            }
        }
        return b.append("}").toString();
    }

    static <V, E> Builder<V, E> builder()
    {
        return new Builder<>();
    }

    private final List<Vertex<V, E>> vertices;
    private final Map<V, Integer> indices;
    private final Set<Integer> roots;
    private final Set<Integer> terminals;
    private final EdgeChecker<V, E> edgeChecker;
    private final EdgeFormatter<V, E> edgeFormatter;
    private final VertexFormatter<V> vertexFormatter;

    /**
     * The three marks a vertex takes during a walk; because UNSEEN is 0, a new byte array starts
     * with every vertex unseen.
     */
    private static final byte UNSEEN = 0;
    private static final byte ON_STACK = 1;
    private static final byte DONE = 2;

    /**
     * Mutable builder of {@link DirectedGraph}s. Follows every edge, formats with toString and
     * reports cycles unless told otherwise.
     */
    static final class Builder<V, E>
    {
        private Builder()
        {
        }

        /**
         * @throws DirectedGraphCycleException if the policy is REPORT and there are cycles
         */
        DirectedGraph<V, E> build() throws DirectedGraphCycleException
        {
            // The graph is made first so the cycle check can use its walk. Under REPORT the walk
            // starts from every vertex in index order and collects all cycles, not just the first.
            final DirectedGraph<V, E> graph = new DirectedGraph<>(this);
            if (CyclePolicy.REPORT == cyclePolicy) {
                final List<Integer> all = new ArrayList<>(indices.values());
                final List<Path<V, E>> cycles = graph.walk(all, null, false);
                if (!cycles.isEmpty()) {
                    throw new DirectedGraphCycleException(cycles);
                }
            }
            return graph;
        }

        /**
         * Adds an edge, adding either vertex if it is not there yet.
         */
        Builder<V, E> connect(final V origin, final V destination, final E edge)
        {
            // The origin is looked up or added before the destination, so a new origin gets the
            // lower index.
            vertexOf(origin).connect(edge, vertexOf(destination));
            return this;
        }

        Builder<V, E> cyclePolicy(final CyclePolicy cyclePolicy)
        {
            // Null is rejected at once, so build never meets a missing policy or callback.
            this.cyclePolicy = Objects.requireNonNull(cyclePolicy);
            return this;
        }

        Builder<V, E> edgeChecker(final EdgeChecker<V, E> edgeChecker)
        {
            this.edgeChecker = Objects.requireNonNull(edgeChecker);
            return this;
        }

        Builder<V, E> edgeFormatter(final EdgeFormatter<V, E> edgeFormatter)
        {
            this.edgeFormatter = Objects.requireNonNull(edgeFormatter);
            return this;
        }

        /**
         * Adds a vertex if it is not there yet.
         */
        Builder<V, E> vertex(final V value)
        {
            vertexOf(value);
            return this;
        }

        Builder<V, E> vertexFormatter(final VertexFormatter<V> vertexFormatter)
        {
            this.vertexFormatter = Objects.requireNonNull(vertexFormatter);
            return this;
        }

        private Vertex<V, E> vertexOf(final V value)
        {
            // A value already present returns its existing vertex, so adding it twice never makes
            // two vertices.
            Objects.requireNonNull(value);
            final Integer index = indices.get(value);
            if (index != null) {
                return vertices.get(index);
            }
            // The new index is the current list size, so indices run 0, 1, 2 and index i is list
            // position i.
            final Vertex<V, E> vertex = new Vertex<>(vertices.size(), value);
            indices.put(value, vertex.index());
            vertices.add(vertex);
            return vertex;
        }

        private final List<Vertex<V, E>> vertices = new ArrayList<>();
        private final Map<V, Integer> indices = new LinkedHashMap<>();
        private CyclePolicy cyclePolicy = CyclePolicy.REPORT;
        /**
         * Defaults: follow every edge, and label edges and name vertices with String.valueOf.
         */
        private EdgeChecker<V, E> edgeChecker = (origin, edge, destination) -> true;
        private EdgeFormatter<V, E> edgeFormatter = (edge, destination) -> String.valueOf(edge);
        private VertexFormatter<V> vertexFormatter = String::valueOf;
    }
}
