/*
 * Wraps a DispatchMetaData so that a matching request gets back a score carrying generator
 * metadata for the chosen JDBC handler. Generator metadata is cached by method and URI pattern in
 * a concurrent map, so later requests for the same handler reuse it instead of asking
 * JDBCResources again. Scores that do not match pass through unchanged.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.dispatch.DispatchMetaData;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.modules.ResourceHandlerKey;

/**
 * Dispatch which allows multiple concurrent requests.
 */
class JDBCDispatchMetaData implements Dispatchable<ServletRequest> {
    
    JDBCDispatchMetaData(ServletRequests requests, DispatchMetaData metadata) {
        this.requests = requests;
        this.metadata = metadata;
        this.handlerMap = new ConcurrentHashMap<>();
    }

    @Override
    public DispatchScore canDispatch(ServletRequest request) {
        JDBCResources jdbcResources = jdbcResources(request);
        DispatchScore score = metadata.canDispatch(request);
        if (score.isMatch()) {
            if (score instanceof MetaDataScore) {
                MetaDataScore mdScore = (MetaDataScore)score;
                return load(jdbcResources, mdScore);
            } else if (score instanceof AllowedMethodsScore) {
                AllowedMethodsScore allowed = (AllowedMethodsScore)score;
                return	allowed.adaptGetHandler(
                			s -> load(jdbcResources, (MetaDataScore)s));
            }
        }
        
        return score;
    }
    
    @Override
    public String toString() {
        return metadata.toString();
    }
    
    JDBCResources jdbcResources(ServletRequest request) {
    	return requests.services(request).acquire(JDBCResources.class);
    }

    /**
     * On a cache miss, concurrent requests for the same key may each call generatorMetadata, and
     * the last put is kept. A RuntimeException whose cause is a NotFoundException is unwrapped, so
     * callers receive the NotFoundException itself.
     */
    private JDBCResourceHandlerScore load(JDBCResources jdbcResources, MetaDataScore score) {
        JDBCChosenResource chosen = (JDBCChosenResource)score.handle();
        ResourceHandlerKey handlerKey = new ResourceHandlerKey(chosen.method(), chosen.pattern());
        try {
            ResourceGeneratorMetadata resourceGeneratorMetadata = handlerMap.get(handlerKey);
            if (resourceGeneratorMetadata == null) {
                resourceGeneratorMetadata = jdbcResources.generatorMetadata(chosen);
                handlerMap.put(handlerKey, resourceGeneratorMetadata);
            }
    
            return new JDBCResourceHandlerScore(
                    resourceGeneratorMetadata,
                    this,
                    score);
        } catch (RuntimeException e) {
        	if (e.getCause() != null && e.getCause() instanceof NotFoundException)
        		throw (NotFoundException)e.getCause();
        	else
        		throw e;
        }
    }
    
    /**
     * Keyed by the chosen handler's method and pattern; shown code never removes entries.
     */
    private final ConcurrentHashMap<ResourceHandlerKey, ResourceGeneratorMetadata> handlerMap;
    private final DispatchMetaData metadata;
    private final ServletRequests requests;
}
