/*
 * Reports the cycles found while building a DirectedGraph, keeping an unmodifiable copy of the
 * paths for callers.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Raised when a {@link DirectedGraph} built with {@link DirectedGraph.CyclePolicy#REPORT} has
 * cycles along the edges it follows.
 */
class DirectedGraphCycleException extends RuntimeException
{
    private static final long serialVersionUID = 2950214512879305631L;

    DirectedGraphCycleException(final List<? extends Path<?, ?>> paths)
    {
        // The message is the list's toString, which shows each path's own text inside brackets.
        super(paths.toString());
        this.paths = Collections.unmodifiableList(new ArrayList<>(paths));
    }

    /**
     * @return the cycles found, one per edge closing a cycle
     */
    List<Path<?, ?>> paths()
    {
        return paths;
    }

    private final List<Path<?, ?>> paths;
}
