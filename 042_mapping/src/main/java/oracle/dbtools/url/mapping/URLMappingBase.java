/*
 * Pairs a RequestMapper with per-request services. doFilter copies the request's existing services
 * and registers the mapper and this mapping in the copy. Subclasses may add further services
 * before the request runs inside a URLMappedRequest scope built from them. The debug header is
 * then set, and the request, possibly changed by a subclass, is handed to the mapper's own
 * doFilter. The defaults of the addServices, modify and onServletResponseException hooks add
 * nothing, return the request unchanged and return the same exception. Equality and hashing depend
 * only on the mapper.
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.servlet.ServletRequests;

public abstract class URLMappingBase implements URLMapping {
  public static abstract class BuilderBase implements Builder {
    @Override
    public Builder mapper(RequestMapper mapper) {
      this.mapper = mapper;
      return this;
    }
    
    protected RequestMapper mapper() {
      return mapper;
    }
    
    private RequestMapper mapper;
  }
  
  @Override
  public final int compareTo(URLMapping o) {
    return URLMapping.COMPARATOR.compare(this, o);
  }
  
  @Override
  public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    Services existing = SERVLET_REQUESTS.services(request);
    Services.Builder services = existing.modify();
    try {
      services.set(RequestMapper.class, mapper);
      services.set(URLMapping.class, this);
      addServices(request, services);
      
      // Try-with-resources closes the mapped scope once the chain returns or throws.
      try (URLMappedRequest withUrlMappedScope = URLMappedRequest.from(request, services)) {
          addDebugHeader(withUrlMappedScope,(HttpServletResponse)response);
          ServletRequest modified = modify(withUrlMappedScope);
          try {
            mapper.doFilter(modified, response, chain);
          } catch (ServletResponseException e) {
            // Whatever the hook returns is thrown, so a subclass can turn a response error into
            // another one using the modified request.
            throw onServletResponseException(modified, e);
          }
      }
    } catch (TargetNotAvailableException e) {
      throw e;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Uses instanceof, so two mappings of different subclasses with equal mappers are equal.
    if (!(obj instanceof URLMappingBase))
      return false;
    URLMappingBase other = (URLMappingBase)obj;
    if (mapper == null) {
      if (other.mapper != null)
        return false;
    } else if (!mapper.equals(other.mapper))
      return false;
    return true;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mapper == null) ? 0 : mapper.hashCode());
    return result;
  }
  
  @Override
  public boolean isStale() {
    return false;
  }
  
  @Override
  public final RequestMapper mapper() {
    return mapper;
  }
  
  @Override
  abstract public URLMapping.Builder modify();
  
  @Override
  public URLMapping refresh() {
    return this;
  }
  
  @Override
  public URLMapping resolve(ServletRequest request) throws TargetNotAvailableException {
    return this;
  }
  
  @Override
  public String toString() {
    return "URLMapping [mapper=" + mapper + "]";
  }
  
  protected URLMappingBase(RequestMapper mapper) {
    Objects.requireNonNull(mapper);
    this.mapper = mapper;
  }
  
  void addDebugHeader(URLMappedRequest withUrlMappedScope,HttpServletResponse response) {
    // Uses the mapper's modified request, the same view the PL/SQL check in matches() tests. For a
    // gateway request, debug.printOWADebug decides when it is set; otherwise
    // debug.printDebugToScreen decides. A value of "false" in any letter case gives the header
    // false, any other value gives true, and an unset value adds no header.
    ServletRequest modified = mapper.modified(withUrlMappedScope.getRequest());
    boolean isPlsqlGatewayRequest = PLSQLRequests.matches(modified);
    String printPlsqlDebug = ((SecureConfiguration)withUrlMappedScope.scope().acquire(SecureConfiguration.class)).get("debug.printOWADebug"); 
    if(isPlsqlGatewayRequest && printPlsqlDebug!=null){
     // debug.printOWADebug applies to PL/SQL gateway requests
     response.addHeader("X-ORDS_DEBUG", Boolean.FALSE.toString().equalsIgnoreCase(printPlsqlDebug)?Boolean.FALSE.toString():Boolean.TRUE.toString());
    }else{
     String urlMappedScopePrintDebug = ((SecureConfiguration)withUrlMappedScope.scope().acquire(SecureConfiguration.class)).get("debug.printDebugToScreen"); 
     if(urlMappedScopePrintDebug != null){
       response.addHeader("X-ORDS_DEBUG", Boolean.FALSE.toString().equalsIgnoreCase(urlMappedScopePrintDebug)?Boolean.FALSE.toString():Boolean.TRUE.toString());
     }
    }
  }
  
  protected void addServices(ServletRequest request, Services.Builder services) {
  }
  
  protected ServletRequest modify(ServletRequest request) {
    return request;
  }
  
  protected ServletResponseException onServletResponseException(ServletRequest request, ServletResponseException e) {
    return e;
  }
  
  protected Services services(ServletRequest request) {
    return SERVLET_REQUESTS.services(request);
  }
  
  private final RequestMapper mapper;
  
  private static final ServletRequests SERVLET_REQUESTS = ServletRequests.getInstance();
}
