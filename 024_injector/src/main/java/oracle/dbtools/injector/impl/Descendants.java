/*
 * Collects every type reachable from one type in a dependency graph, ordered so that each type
 * comes after the types it needs, together with the first cycle met. It makes one depth-first walk
 * of the graph's DirectedGraph from the type's vertex with firstOnly set. It then keeps, in post
 * order, only the types the DependencyGraph contains, pairing each with its own dependencies.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.plugin.api.types.TypeDependency;

/**
 * The types a type needs, directly or through other types, found by walking the dependency
 * graph from the type along the edges that are not through a {@code Provider}.
 */
final class Descendants
{
    Descendants(final DependencyGraph graph, final Class<?> type)
    {
        final DirectedGraph<Class<?>, TypeDependency> directed = graph.graph();
        final int start = directed.index(type);
        final List<TypeDependencies> arcs = new ArrayList<>();
        Path<Class<?>, TypeDependency> cycle = null;
        // A type with no vertex gives an empty arcs list and a null cycle, rather than failing.
        if (start >= 0) {
            final List<Integer> postOrder = new ArrayList<>();
            // Because the walk stops at the first cycle, arcs may then leave out types the walk
            // had not yet reached.
            final List<Path<Class<?>, TypeDependency>> cycles = directed.walk(Collections.singletonList(start), postOrder, true);
            cycle = cycles.isEmpty() ? null : cycles.get(0);
            for (final int index : postOrder) {
                final Class<?> descendant = directed.vertex(index).value();
                // Vertices that graph.contains rejects are walked through but left out of arcs.
                if (graph.contains(descendant)) {
                    arcs.add(new TypeDependencies(descendant, graph.typeDependencies(descendant)));
                }
            }
        }
        this.arcs = Collections.unmodifiableList(arcs);
        this.cycle = cycle;
    }

    /**
     * @return the known types reached, each after the types it needs, ending with the type
     *         itself
     */
    List<TypeDependencies> arcs()
    {
        return arcs;
    }

    /**
     * @return the first cycle reached, or null
     */
    Path<Class<?>, TypeDependency> cycle()
    {
        return cycle;
    }

    private final List<TypeDependencies> arcs;
    private final Path<Class<?>, TypeDependency> cycle;
}
