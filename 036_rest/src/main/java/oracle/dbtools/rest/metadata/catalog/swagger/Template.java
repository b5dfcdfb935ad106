/*
 * Mutable holder for one URI template and its handlers. deepCopy gives an independent template
 * whose handler list can be edited without touching the source.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;

public class Template {
  public BigDecimal id;                               //Template id
  public String uriTemplate;                          //uri_template
  public Integer priority;
  public String etagType;
  public String etagQuery;
  public String comments;                             //Template comments
  public boolean isProtected = false;
  /**
   * Package-private, and getHandlers returns this live list, so callers add handlers to it
   * directly.
   */
  List<Handler> handlers = new ArrayList<>();
  
  /**
   * getHandlers
   * 
   * @return List<Handler>
   */
  public List<Handler> getHandlers() {
    return handlers;
  }
  
  /**
   * deepCopy
   * 
   * @return Template
   */
  public Template deepCopy() {
    // The scalar fields are shared by reference, which is safe since String and BigDecimal are
    // immutable. Each handler is copied through Handler.deepCopy into the new template's own list.
    Template newTemplate = new Template();
    newTemplate.comments = this.comments;
    newTemplate.etagQuery = this.etagQuery;
    newTemplate.etagType = this.etagType;
    newTemplate.id = this.id;
    newTemplate.priority = this.priority;
    newTemplate.uriTemplate = this.uriTemplate;
    newTemplate.isProtected = this.isProtected;
    
    if (this.handlers != null && this.handlers.size() > 0) {
      for (Handler handler:this.handlers) {
        Handler newHandler = handler.deepCopy();
        newTemplate.handlers.add(newHandler);
      }
    }
    
    return newTemplate;
  }
  
}
