/*
 * Turns a set of type reflections into a directed graph whose vertices are classes and whose edges
 * are the TypeDependency objects linking a type to the classes resolved to satisfy them, then
 * answers queries over that graph. Instances come from Builder, which rebuilds only when its types
 * or cycle policy changed and otherwise returns the graph it started from. During construction
 * each dependency is resolved against the reflections, a cycle failure from the graph builder is
 * rethrown as CyclicDependencyException, and external dependencies are computed once. Per-type
 * transitive dependency lists are computed on demand and cached in a concurrent map.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import oracle.dbtools.plugin.api.types.TypeDependency;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * Graph representation of {@link TypeReflections}
 */
@SuppressWarnings("resource")
class DependencyGraph
{
    /**
     * Build a graph of the given type reflections.
     * @throws NullPointerException if types is null.
     * @throws CyclicDependencyException if dependencies have cyclic references.
     */
    private DependencyGraph(final DirectedGraph.CyclePolicy cyclePolicy, final TypeReflections types) throws CyclicDependencyException
    {
        // Null is rejected before any graph work starts, so the failure is a plain
        // NullPointerException at this point.
        Objects.requireNonNull(types);
        final DirectedGraph<Class<?>,TypeDependency> graph = graph(cyclePolicy, types);
        this.graph = graph;
        this.types = types;
        // Externals are derived from the finished graph, so this must run after the graph is
        // built.
        this.externals = externals(graph,types);
        // The initial capacity is the number of reflected types, since at most about one cache
        // entry per type is expected.
        this.allDependenciesCache = new ConcurrentHashMap<>(types.types().size());
    }

    /**
     * @param type the {@link Class}
     * @return {@link List} of {@link TypeDependencies} for the given {@link Class}
     * @throws NullPointerException if the type is null
     */
    public List<TypeDependencies> allDependencies(final Class<?> type)
    {
        // computeIfAbsent computes each type's list once. If the function throws, no entry is
        // stored, so a later call for a cyclic type recomputes and throws again.
        final List<TypeDependencies> deps = allDependenciesCache.computeIfAbsent(type, t -> {
            final Descendants descendants = new Descendants(this,t);
            final Path<Class<?>, TypeDependency> cycle = descendants.cycle();
            if (cycle==null) {
                return descendants.arcs();
            }
            // The single cycle found is wrapped in a one-element list to match the exception's
            // list-of-paths constructor.
            throw new CyclicDependencyException(Arrays.asList(cycle));
        });
        return deps;
    }

    /**
     * Reports if the given {@link TypeQualifier} qualifier has at least 1 implementation.
     * @param service the qualifier
     * @return true if at least 1 implementation
     * @throws NullPointerException if service is null
     */
   public boolean canProvide(final TypeQualifier<?> service)
    {
        return !providers(service).isEmpty();
    }

   /**
    * Reports if the given {@link Class} is in the {@link TypeReflections}.
    * @param provider the {@link Class}
    * @return true if present in the reflections, false otherwise
    */
    public boolean contains(final Class<?> provider)
    {
        return types.contains(provider);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DependencyGraph)) {
            return false;
        }
        DependencyGraph other = (DependencyGraph) obj;
        // Only the reflections take part in equality and hashCode, so two graphs built from equal
        // reflections are equal even if they used different cycle policies.
        return Objects.equals(types, other.types);
    }

    /**
     * @return Set of external dependencies
     */
    public Set<TypeDependency> externals()
    {
        return externals;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(types);
    }


    /**
     * Reports if the given {@link Class} has no dependencies.
     * <p>
     * The given {@link Class} is not consider for equality with this method.
     * </p>
     * @param type the {@link Class}
     * @return true if no dependencies, false otherwise
     */
    public boolean hasNoDependencies(final Class<?> type)
    {
        final int index = graph.index(type);
        return graph.roots().contains(index);
    }

    /**
     * @param type the {@link Class}.
     * @return false if not self-selectable, true otherwise
     */
    public boolean isPresent(final Class<?> type)
    {
        return types.contains(type);
    }

    public Builder modify()
    {
        // The builder is seeded with this graph. Unless types or cycle policy are changed on it,
        // build() returns this same instance.
        return builder(this);
    }

    /**
     * Return all of the service providers for the type identified by the given {@link TypeQualifier}.
     * <p>
     * For a given type, zero or more types may provide services.  That is, for a given
     * type you might need only one implementation, no implementation, or you may need
     * several.  A service provider is identified by matching the service definition
     * given as the {@link TypeQualifier}.
     * </p>
     * @param service the {@link TypeQualifier} describing the service.
     * @return collection of provider metadata.
     */
    public <T> Set<TypeReflection<? extends T>> providers(final TypeQualifier<T> service)
    {
        // Matching is delegated to TypeReflections.selectType, and its result set is returned
        // as-is.
        final Set<TypeReflection<? extends T>> matches = types.selectType(service);
        return matches;
    }

    /**
     * @return size of the graph.
     */
    public int size()
    {
        return graph.size();
    }

    @Override
    public String toString()
    {
        // Prints the terminal simple names, then the externals, then the graph's own string form,
        // one section per line.
        return new StringBuilder().append("terminals: ").append(terminalNodes(graph)).append("\n")
                .append("externals: ").append(externalNodes(externals)).append("\n").append(graph.toString()).toString();
    }

    /**
     * @return {@link TypeReflections}
     */
    public TypeReflections types()
    {
        return types;
    }

    DirectedGraph<Class<?>, TypeDependency> graph()
    {
        return graph;
    }

    Iterable<Class<?>> terminals()
    {
        // A LinkedHashSet keeps the graph's terminal order and drops a class that appears more
        // than once.
        final Set<Class<?>> types = new LinkedHashSet<>();
        for (final Integer terminal : graph.terminals()) {
            final int terminalTypeIndex = terminal;
            final Vertex<Class<?>, TypeDependency> vertex = graph.vertex(terminalTypeIndex);
            final Class<?> terminalType = vertex.value();
            types.add(terminalType);
        }
        return types;
    }

    TypeDependency[] typeDependencies(final Class<?> type)
    {
        final List<TypeDependency> deps = dependencies(type);
        if (deps.isEmpty()) {
            // A shared zero-length array is returned when there are no dependencies, so no new
            // array is allocated.
            return NO_DEPENDENCIES;
        }
        return deps.toArray(new TypeDependency[deps.size()]);
    }

    private List<TypeDependency> dependencies(final Class<?> type)
    {
        final List<TypeDependency> dependencies = new ArrayList<>();
        // forType may return null for a class outside the reflections, in which case an empty list
        // results.
        final TypeReflection<?> metadata = types.forType(type);
        if (metadata!=null) {
            final oracle.dbtools.plugin.api.types.TypeDependencies<?> deps = metadata.dependencies();
            for (final TypeDependency dep : deps) {
                dependencies.add(dep);
            }
        }
        return dependencies;
    }

    private static final class EdgeFormatter implements oracle.dbtools.injector.impl.EdgeFormatter<Class<?>, TypeDependency>
    {
        @Override
        public String apply(final TypeDependency value, final Class<?> destination)
        {
            final StringBuilder b = new StringBuilder();
            // If the edge leads to the dependency's own declared type, only the qualifier is
            // shown, and nothing at all when the qualifier is empty. If it leads to a different
            // resolved provider class, the full dependency string is shown.
            if (destination.equals(value.type())) {
                if (!value.qualifier().isEmpty()) {
                    b.append(value.qualifier());
                }
            } else {
                b.append(value.toString());
            }
            return b.toString();
        }
    }

    private static final class VertexFormatter implements oracle.dbtools.injector.impl.VertexFormatter<Class<?>>
    {
        @Override
        @SuppressWarnings("boxing")
        public String apply(final Class<?> type)
        {
            // Produces a quoted name with the package prefix and its dot removed, unless the
            // package name starts with "java". For example, a.b.C becomes "C" (a.b has length 3,
            // and substring(4) drops "a.b."), while java.util.List keeps its full name.
            final StringBuilder b = new StringBuilder("\"");
            String name = type.getName();
            final Package thePackage = type.getPackage();
            if (thePackage!=null) {
                final String pkg = thePackage.getName();
                if (!pkg.isEmpty()) {
                    if (!pkg.startsWith("java")) {
                        name = name.substring(pkg.length()+1);
                    }
                }
            }
            b.append(name);
            b.append("\"");
            return b.toString();
        }
    }

    private Set<TypeDependency> externals(final DirectedGraph<Class<?>,TypeDependency> graph, final TypeReflections types)
    {
        final Set<TypeDependency> externals = new LinkedHashSet<>();
        // A root whose class is not among the reflections exists only because resolve() fell back
        // to a dependency's declared type. Every edge arriving at such a vertex is therefore a
        // dependency that no reflected type provides.
        for (final int terminalTypeIndex : graph.roots()) {
            final Vertex<Class<?>, TypeDependency> terminal = graph.vertex(terminalTypeIndex);
            final Class<?> terminalType = terminal.value();
            if (!types.contains(terminalType)) {
                for (final TypeDependency dependency : terminal.incomingEdges()) {
                    externals.add(dependency);
                }
            }
        }
        return externals;
    }

    private String externalNodes(final Set<TypeDependency> externalTypes)
    {
        final StringBuilder b = new StringBuilder();
        b.append('[');
        @SuppressWarnings("null")
        final Iterator<TypeDependency> iter = externalTypes.iterator();
        while (iter.hasNext()) {
            final TypeDependency external = iter.next();
            b.append(external);
            if (iter.hasNext()) {
                b.append(", ");
            }
        }
        b.append(']');
        return b.toString();
    }

    private String terminalNodes(final DirectedGraph<Class<?>,TypeDependency> graph)
    {
        final StringBuilder b = new StringBuilder();
        b.append('[');
        final Iterator<Integer> iter = graph.terminals().iterator();
        while (iter.hasNext()) {
            final int terminalTypeIndex = iter.next().intValue();
            final Vertex<Class<?>, TypeDependency> terminal = graph.vertex(terminalTypeIndex);
            final Class<?> terminalType = terminal.value();
            b.append(terminalType.getSimpleName());
            if (iter.hasNext()) {
                b.append(", ");
            }
        }
        b.append(']');
        return b.toString();
    }

    private final DirectedGraph<Class<?>,TypeDependency> graph(final DirectedGraph.CyclePolicy cyclePolicy, final TypeReflections types) throws CyclicDependencyException
    {
        // DIRECT_DEPENDENCY marks PROVIDER-kind edges as not to be followed, while they are still
        // recorded in the graph.
        final DirectedGraph.Builder<Class<?>,TypeDependency> resolved = DirectedGraph.builder();
            resolved.edgeChecker(DIRECT_DEPENDENCY);
            resolved.edgeFormatter(EDGE_FORMATTER);
            resolved.vertexFormatter(VERTEX_FORMATTER);
            resolved.cyclePolicy(cyclePolicy);
            for (final TypeReflection<?> type : types) {
                final Iterable<TypeDependency> dependencies = type.dependencies();
                // A type with no dependencies is still added as a lone vertex so that it appears
                // in the graph.
                if (__Iterables.nullOrEmpty(dependencies)) {
                    resolved.vertex(type.type());
                } else {
                    for (final TypeDependency dependency : dependencies) {
                        // One dependency can connect to several targets, for example every
                        // provider of a MULTIPLE dependency.
                        final Iterable<Class<?>> targets = resolve(dependency, types);
                        for (final Class<?> target : targets) {
                            resolved.connect(type.type(), target, dependency);
                        }
                    }
                }
            }
        try {
            // A DirectedGraphCycleException carries untyped paths. They are cast back to this
            // graph's vertex and edge types and rethrown as a CyclicDependencyException.
            return resolved.build();
        } catch (final DirectedGraphCycleException e) {
            final List<Path<Class<?>,TypeDependency>> paths = new ArrayList<>();
            for (final Path<?, ?> path : e.paths()) {
                @SuppressWarnings("unchecked")
                final Path<Class<?>,TypeDependency> cycle = (Path<Class<?>,TypeDependency>)path;
                paths.add(cycle);
            }
            throw new CyclicDependencyException(paths);
        }
    }

    private Iterable<Class<?>> resolve(final TypeDependency dependency, final TypeReflections types)
    {
        @SuppressWarnings("unchecked")
        final TypeQualifier<Object> service = (TypeQualifier<Object>)
                dependency.qualifier();
        final Set<TypeReflection<? extends Object>> matches = types.selectType(service);
        // Resolves a dependency to target classes. A non-MULTIPLE kind with two or more matches
        // keeps only the first match in set iteration order, so REQUIRED with {A, B} gives [A]. No
        // matches gives the dependency's declared type, which later shows up as an external.
        // Otherwise every match is returned, so MULTIPLE with {A, B} gives [A, B].
        if (TypeDependency.Kind.MULTIPLE!=dependency.kind() && matches.size()>1) {
            final TypeReflection<?> first = matches.iterator().next();
            return Arrays.<Class<?>>asList(first.type());
        } else if (matches.isEmpty()) {
            return Arrays.<Class<?>>asList(dependency.type());
        } else {
            final List<Class<?>> providers = new ArrayList<>();
            for (final TypeReflection<?> type : matches) {
                providers.add(type.type());
            }
            return providers;
        }
    }

    /**
     * @return {@link Builder}
     */
    public static Builder builder()
    {
        // Without an existing graph, build() returns null unless types or cycle policy are set to
        // differing values first.
        return builder(null);
    }

    /**
     * @param existing the existing graph if any
     * @return {@link Builder}
     */
    public static Builder builder(final DependencyGraph existing)
    {
        return new Builder(existing);
    }

    /**
     * @return empty {@link DependencyGraph}
     */
    public static DependencyGraph empty()
    {
        return EMPTY;
    }

    private final DirectedGraph<Class<?>, TypeDependency> graph;
    private final transient Set<TypeDependency> externals;

    private final ConcurrentMap<Class<?>,List<TypeDependencies>> allDependenciesCache;
    private final TypeReflections types;

    /**
     * follow() returns false only for PROVIDER-kind edges; every other kind is followed.
     */
    private static final class DirectDependencyChecker implements EdgeChecker<Class<?>,TypeDependency>
    {
        @Override
        public boolean follow(final Class<?> origin, final TypeDependency edge, final Class<?> destination)
        {
            final boolean direct = !viaProvider(edge);
            return direct;
        }

        private boolean viaProvider(final TypeDependency edge)
        {
            return TypeDependency.Kind.PROVIDER.equals(edge.kind());
        }
    }

    static public class Builder
    {
        private Builder(final DependencyGraph existing)
        {
            this.existing = existing;
            // A fresh builder starts with null types, so the first types() call with non-null
            // reflections marks it modified. A builder from an existing graph starts with that
            // graph's reflections.
            types = existing==null? null: existing.types();
            // A fresh builder reports cycles. A builder made from an existing graph starts with
            // IGNORE rather than the policy that graph was built with.
            cyclePolicy = existing==null? DirectedGraph.CyclePolicy.REPORT: DirectedGraph.CyclePolicy.IGNORE;
        }

        public DependencyGraph build() throws CyclicDependencyException
        {
            // If nothing changed, the existing instance is returned, which is null for a builder
            // made without one.
            if (!modified) {
                return existing;
            }
            // A builder whose types were set to null fails here rather than inside the graph
            // constructor.
            Objects.requireNonNull(types);
            final DependencyGraph graph = new DependencyGraph(cyclePolicy, types);
            return graph;
        }

        public Builder cyclePolicy(final DirectedGraph.CyclePolicy cyclePolicy)
        {
            // The builder is marked modified only when the policy actually changes, so setting the
            // same value does not force a rebuild.
            if (this.cyclePolicy!=cyclePolicy) {
                this.cyclePolicy = cyclePolicy;
                modified();
            }
            return this;
        }

        public boolean isModified()
        {
            return modified;
        }

        public TypeReflections types()
        {
            return types;
        }

        public Builder types(final TypeReflections types)
        {
            // Reflections are compared with Objects.equals, so passing an equal set keeps the
            // builder unmodified and build() keeps returning the existing graph.
            if (!Objects.equals(this.types, types)) {
                modified();
                this.types = types;
            }
            return this;
        }

        protected void modified()
        {
            modified = true;
        }

        DirectedGraph.CyclePolicy cyclePolicy;

        private final DependencyGraph existing;
        private boolean modified;
        /**
         * The constructor always assigns types afterwards, so this initial value never survives
         * construction.
         */
        private TypeReflections types  = DependencyGraph.NO_TYPES;
    }

    static final DirectDependencyChecker DIRECT_DEPENDENCY = new DirectDependencyChecker();

    /* package */ static final EdgeFormatter EDGE_FORMATTER = new EdgeFormatter();

    /* package */ static final VertexFormatter VERTEX_FORMATTER = new VertexFormatter();

    /**
     * Static fields are initialized in textual order, so the formatters and edge checker declared
     * above already exist when this graph is built. NO_TYPES, declared below, is still null at
     * that point. Only the Builder field initializer reads it, and the Builder constructor then
     * overwrites that value.
     */
    private static final DependencyGraph EMPTY = DependencyGraph.builder()
                                                                .types(TypeReflections.builder().build())
                                                                .build();

    private static final TypeDependency[] NO_DEPENDENCIES = new TypeDependency[0];

    private static final TypeReflections NO_TYPES = TypeReflections.builder().build();
}
