/*
 * Carries the cycles of types found during injection in two forms: a localized message that joins
 * each path's text with "; ", and a list of types per cycle for callers.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import oracle.dbtools.injector.InjectionException;
import oracle.dbtools.injector.InjectorLocalizable;
import oracle.dbtools.plugin.api.types.TypeDependency;

/**
 * Raised when types depend on each other in a cycle, so none of them can be created first.
 * Dependencies through a {@code Provider} do not count, since they are resolved later.
 */
public class CyclicDependencyException extends InjectionException
{
    private static final long serialVersionUID = -7262096620458958120L;

    CyclicDependencyException(final List<Path<Class<?>, TypeDependency>> cycles)
    {
        super(InjectorLocalizable.from("CYCLIC_DEPENDENCY", describe(cycles)), null);
        // The list is copied, so later changes to the caller's list do not change the cycles
        // reported.
        this.cycles = Collections.unmodifiableList(new ArrayList<>(cycles));
    }

    /**
     * @return each cycle as its list of types, the first type repeated at the end
     */
    public List<List<Class<?>>> cycles()
    {
        // Each Path gives its vertices with the first type repeated at the end, so A needing B
        // needing A gives [A, B, A].
        return cycles.stream().map(Path::vertices).collect(Collectors.toList());
    }

    private static String describe(final List<Path<Class<?>, TypeDependency>> cycles)
    {
        return cycles.stream().map(Path::toString).collect(Collectors.joining("; "));
    }

    /**
     * Transient, so only the message built by describe is serialized with the exception.
     */
    private final transient List<Path<Class<?>, TypeDependency>> cycles;
}
