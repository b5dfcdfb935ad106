/*
 * Holds one handler's settings and its parameters keyed by name, and can build a copy whose
 * parameter map and Parameter objects are new, so changing the copy's parameters leaves this
 * handler's own map and entries untouched.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class Handler {
    public BigDecimal id;
    public String sourceType;
    public String method;
    public String mimesAllowed;
    public Integer itemsPerPage;
    public String source;
    public String comments;
    /**
     * TreeMap keeps parameter names in sorted order, and the copy's map is a TreeMap too.
     */
    public Map<String,Parameter> parameters = new TreeMap<String,Parameter>();
    
    // Creates a deep but not absolute copy of the class
    public Handler deepCopy() {
    	Handler newHandler = new Handler();
    	
    	newHandler.comments = comments;
    	newHandler.id = id;
    	newHandler.itemsPerPage = itemsPerPage;
    	newHandler.method = method;
    	newHandler.mimesAllowed = mimesAllowed;
    	newHandler.source = source;
    	newHandler.sourceType = sourceType;
    	
        // A null map here gives a copy with an empty map, not a null one.
        if (parameters != null && parameters.keySet().size() > 0) {
  		   for (String param: parameters.keySet()) {
 			   // Parameter.deepCopy makes a new Parameter, but its cursorColumns list holds the
 			   // same column objects as the source.
 			   Parameter newParam = parameters.get(param).deepCopy();
 			   newHandler.parameters.put(param, newParam);
 		   }
  	    }
        
    	return newHandler;
    }
}
