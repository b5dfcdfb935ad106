package oracle.dbtools.rest.par;

import jakarta.inject.Inject;

import java.util.List;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.par.state.PAREntity;
import oracle.dbtools.rest.par.state.PARPatternTuple;

/**
 *  Utility class used to match a request using a Pre-Authenticated Request entity.
 *
 */
@Provides(value={PARMatcher.class})
public class PARMatcher { 
	
    private final RoutePatterns patterns;
	
    @Inject
	public PARMatcher(RoutePatterns patterns)																			 {
    	this.patterns = patterns;
    }
    
    /**
     * Check to see if a request matches a particular PAR entity and Method.
     * @param entity
     * @param requestPath
     * @param requestMethod
     * @return true if the PARs pattern and method match this request.
     */
    public boolean requestMatchesPAR(PAREntity entity, String requestPath, String requestMethod) {
		boolean result = false;
		
		// The first tuple matching both path and method, in list order, decides the result.
		final List<PARPatternTuple> patterns = entity.getAllPatternTuples();
		for (PARPatternTuple pt : patterns) {
			boolean matches = matches(pt.getPattern(), requestPath);
			
			if (matches) {
				// Method comparison ignores case, so "get" matches a tuple stored as "GET".
				if (pt.getMethod().equalsIgnoreCase(requestMethod)) {
					result = true;
					break;
				}							
			} 
		}		
		return result;
	}

    /**
     * Get the exact matching pattern tuple for a request.
     * @param entity
     * @param requestPath
     * @param requestMethod
     * @return null if no match found for request
     */
	public PARPatternTuple getMatchingTuple(PAREntity entity, String requestPath, String requestMethod) {
		PARPatternTuple result = null;
		
		// A null entity means no PAR was found, so there is no match; requestMatchesPAR has no
		// such check.
		if (entity == null) return result;
		
		final List<PARPatternTuple> patterns = entity.getAllPatternTuples();
		for (PARPatternTuple pt : patterns) {
			boolean matches = matches(pt.getPattern(), requestPath);
			
			if (matches) {
				if (pt.getMethod().equalsIgnoreCase(requestMethod)) {
					result = pt;
					break;
				}							
			} 
		}		
		return result;
	}
	
	/**
	 * Checks if par pattern matches request path.
	 * @param parPattern pattern from PAR
	 * @param requestPath request to check
	 * @return true if matches exactly or wildcard matching
	 */
	private boolean matches(String parPattern, String requestPath) {
		boolean result = false;
		
		// Exact string equality is tried first so a literal path needs no route pattern parsing.
		boolean isExactMatch = parPattern.equals(requestPath);
		if (isExactMatch) {
			result = isExactMatch;
		} else {
			result = patternMatches(requestPath, parPattern);			
		}
				
		return result;
	}

    private boolean patternMatches(String path, String patternText)			 		{
    	Boolean matches = false;
		
		// The PAR pattern text is parsed as a route pattern each call, so templates and wildcards
		// in it match the path.
		RoutePattern pattern = patterns.routePattern(patternText);
		
		RoutePatternMatch match = pattern.matches(path);
		if (match != null) {
			matches = true;
		}
		
	    return matches;
    }

}
