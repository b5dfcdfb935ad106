/*
 * Decides whether a request may be served by node mapping. It asks the injected servlet chooser
 * which dispatcher would handle the request, and accepts only when that choice scores as a match
 * and the dispatcher permits node mapping. A dispatcher states its policy either by implementing
 * HasNodeMappingPolicy, whose answer is used as is, or by a NodeMappingSupport annotation on its
 * class, where only NOT_ALLOWED refuses.
 */
package oracle.dbtools.url.mapping.node;

import jakarta.inject.Inject;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.dispatch.DispatchableServletsChooser;
import oracle.dbtools.http.servlet.HasNodeMappingPolicy;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapperImpl;

@ApplicationScoped
@Provides(NodeMapper.class)
public class NodeMapper extends RequestMapperImpl {

    private final InstanceLocator locator;
    private final DispatchableServletsChooser servlets;

    @Inject
    NodeMapper( Log log, InstanceLocator locator, DispatchableServletsChooser servlets ) {
        super(ANY_ROUTE);
        this.locator = locator;
        this.servlets = servlets;
    }

    @Override
    public boolean matches( ServletRequest request ) {
        ChosenDispatcher<ServletRequest> chosen = servlets.choose(request);
        DispatchScore score = chosen.score();
        if (score.isMatch()) {
            Dispatchable<ServletRequest> dispatcher = chosen.dispatcher();
            // The interface answer is checked first, so it wins over any annotation on the same
            // class.
            if(dispatcher instanceof HasNodeMappingPolicy) {
                return ((HasNodeMappingPolicy) dispatcher).nodeMappingAllowed();
            } else {
                NodeMappingSupport nodeMappingSupport = chosen.dispatcher().getClass().getAnnotation(NodeMappingSupport.class);
                // A dispatcher with neither the interface nor the annotation, or with an
                // annotation other than NOT_ALLOWED, is allowed, so node mapping is opt-out.
                if(nodeMappingSupport != null && nodeMappingSupport.value() == NodeMappingPolicy.NOT_ALLOWED ) {
                    return false;
                }
                return true;
            }
        }
        // When the chooser finds no matching dispatcher, node mapping is refused whatever any
        // policy says.
        return false;
    }

}
