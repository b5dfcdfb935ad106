/*
 * Decides whether an HTTP request belongs to a mapping in one of two modes: a regular expression
 * tested against the full request URL, or a set of host names, a base-path route pattern and an
 * optional user. Either mode can add a PL/SQL gateway check. The nested Builder collects these
 * settings. Setting a regex clears the hosts and resets the path, while adding a real host clears
 * the regex, so whichever call comes last decides the mode. The built mapper is fixed: matches()
 * tests a request, modified() moves the matched base path into the context path, and doFilter()
 * passes that wrapped request down the chain.
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.UriRequest;

/*
 * Traits of RequestMapper instances:
 * with regexp (regexp specified)
 *   * hosts are irrelevant
 *   * base path is irrelevant
 */
public class RequestMapperImpl implements RequestMapper {
  /**
   * Mutable collector of mapper settings. It starts as a node mapper, with no hosts, ANY_ROUTE, no
   * user and no regex.
   */
  public static class Builder implements RequestMapper.Builder {
  
    public Builder() {
    }
    
    /**
     * Copies a built mapper back into builder form. A regex mapper keeps only its pattern, the
     * PL/SQL flag and the pdbMapping flag.
     */
    public Builder(RequestMapperImpl existing) {
      // The hosts, path and user of a regex mapper are fixed by its constructor, so only the
      // pattern string is carried over. regex() recompiles it and also resets this builder's hosts
      // and path.
      if (existing.regex == null) {
        this.hosts = new LinkedHashSet<>(existing.hosts);
        this.pathPattern = existing.pathPattern;
        this.user = existing.user;
      } else {
        regex(existing.regex.pattern());
      }
      if(existing.plsqlGateway){
        plsqlGateway();
      }
      if(existing.pdbMapping){
        pdbMapping();
      }
    }

    @Override
    public Builder basePath(String basePath) {
      this.pathPattern = basePathPattern(basePath);
      return this;
    }

    @Override
    public RequestMapper build() {
      if (regex == null) {
        return new RequestMapperImpl(hosts, pathPattern, user, plsqlGateway, pdbMapping);
      } else {
        return new RequestMapperImpl(regex, plsqlGateway, pdbMapping);
      }
    }
    
    @Override
    public Builder compose(ServletRequest request, String basePath) {
      // In regex mode the request's server name is added as a host. Unless that name trims to
      // empty, host() clears the regex, so the builder switches to host/path mode with pathPattern
      // still ANY_ROUTE, and compose then uses the base path alone.
      if (regex != null) {
        String host = request.getServerName();
        host(host);
      }
      pathPattern = compose(pathPattern, basePath);
      return this;
    }
    @Override
    public Builder compose(String basePath) {
      // Without a request there is no host to switch to, so a builder still in regex mode rejects
      // composition.
      if (regex != null) {
        throw new IllegalStateException();
      }
      pathPattern = compose(pathPattern, basePath);
      return this;
    }
    
    @Override
    public Builder host(String host) {
      // The trimmed form decides whether anything is added, and is the stored host, lower-cased
      // and trimmed.
      String normalized = host.trim().toLowerCase();
      // A blank name adds nothing and leaves any regex in place; a real name switches the builder
      // out of regex mode.
      if (!normalized.isEmpty()) {
        hosts.add(normalized);
        regex = null;
      }
      return this;
    }
    
    @Override
    public Builder node() {
      // With no hosts the mapper accepts any server name. The path pattern, user and regex are
      // left as they are.
      hosts.clear();
      return this;
    }
    
    @Override
    public Builder pdbMapping() {
      this.pdbMapping = true;
      return this;
    }
    
    @Override
    public Builder plsqlGateway() {
      this.plsqlGateway = true;
      return this;
    }
    
    @Override
    public Builder regex(String regex) {
      // An invalid expression makes Pattern.compile throw PatternSyntaxException before any field
      // changes. Regex mode ignores hosts and base path, so both are reset here.
      this.regex = Pattern.compile(regex);
      hosts.clear();
      this.pathPattern = ANY_ROUTE;
      return this;
    }
    
    @Override
    public Builder removeHost(String host) {
      // Hosts are stored trimmed and lower-cased, so removal does the same, to match what host()
      // added.
      hosts.remove(host.trim().toLowerCase());
      return this;
    }
   
    @Override
    public Builder user(String user) {
      this.user = user;
      return this;
    }
    
    private RoutePattern compose(RoutePattern pathPattern, String basePath) {
      if (ANY_ROUTE.equals(pathPattern)) {
        return basePathPattern(basePath);
      }
      String existing = pathPattern.toString();
      String normalized = normalize(basePath);
      if (normalized.isEmpty()) {
        return pathPattern;
      }
      int glob = existing.indexOf("*");
      String prefix = existing.substring(0, glob);
      String path = normalized.substring(1); // snip off leading '/' as URI resolve treats path as relative
      String resolved = URIs.resolve(URIs.create(prefix), path).toString();
      return basePathPattern(resolved);
    }
    
    /**
     * Insertion order is kept only while building; the host constructor copies these names into a
     * TreeSet.
     */
    private Set<String> hosts = new LinkedHashSet<>();
    private RoutePattern pathPattern = ANY_ROUTE;
    private boolean pdbMapping = false;
    private boolean plsqlGateway = false;
    private Pattern regex = null;
    private String user = null;
  }
  
  @Override
  public int compareTo(RequestMapper o) {
    int diff = 0;
    if (o instanceof RequestMapperImpl) {
      RequestMapperImpl other = (RequestMapperImpl)o;
      // The cast makes Java pick the private compareTo(RequestMapperImpl) overload instead of
      // calling this method again.
      diff = compareTo(other);
    }
    return diff; // other RequestMapper types compare as equal
  }
  
  @Override
  public void doFilter(ServletRequest  request,
                       ServletResponse response,
                       FilterChain     chain) throws ServletException, IOException {
    // The wrapped request's context path includes the matched base path. The same value is
    // recorded in an internal response header before the chain runs.
    HttpServletRequest modified = modified(request); 
    HttpServletResponse resp = (HttpServletResponse)response;
    InternalHeaders.CONTEXT_PATH.set(resp, modified.getContextPath());
    chain.doFilter(modified, response);
  }
  
  @Override
  public boolean equals(Object obj) {
    // Compares hosts, path pattern, PL/SQL flag, regex and user. mappingCriteria is derived from
    // these, so it is not compared separately.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RequestMapperImpl other = (RequestMapperImpl)obj;
    if (hosts == null) {
      if (other.hosts != null)
        return false;
    } else if (!hosts.equals(other.hosts))
      return false;
    if (pathPattern == null) {
      if (other.pathPattern != null)
        return false;
    } else if (!pathPattern.equals(other.pathPattern))
      return false;
    if (plsqlGateway != other.plsqlGateway)
      return false;
    if (regex == null) {
      if (other.regex != null)
        return false;
    } else if (!regex.equals(other.regex))
      return false;
    if (user == null) {
      if (other.user != null)
        return false;
    } else if (!user.equals(other.user))
      return false;
    return true;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((hosts == null) ? 0 : hosts.hashCode());
    result = prime * result + ((pathPattern == null) ? 0 : pathPattern.hashCode());
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (plsqlGateway ? 1231 : 1237);
    result = prime * result + ((regex == null) ? 0 : regex.hashCode());
    result = prime * result + ((user == null) ? 0 : user.hashCode());
    return result;
  }
  
  @Override
  public Set<String> hosts() {
    return hosts;
  }
  
  @Override
  public String getPattern() {
    // A regex mapper holds ANY_ROUTE, so it reports that route's text rather than its regex.
    String pattern = "";
    if (pathPattern != null) {
      pattern = pathPattern.toString();
    }
    return pattern;
  }
  
  @Override
  public Collection<MappingCriterion> mappingCriteria() {
    return mappingCriteria;
  }
  
  @Override
  public boolean matches(ServletRequest request) {
    boolean matched = false;
    // A request that is not an HTTP request never matches. In host mode both the server name and
    // the base path must match; in regex mode only the URL is tested. The PL/SQL check applies
    // after either mode.
    if (request instanceof HttpServletRequest) {
      HttpServletRequest req = (HttpServletRequest)request;
      if (regex == null) {
        matched = checkHost(req) && checkBasePath(req); 
      } else {
        matched = checkRegex(req);
      }
    }
    return matched && checkPLSQlGateway(request);
  }
  
  @Override
  public HttpServletRequest modified(ServletRequest request) {
    if(null == this.pathPattern) {
      return (HttpServletRequest)request;
    } else {
      
      HttpServletRequest req = (HttpServletRequest)request;
      UriRequest uri = UriRequest.uriRequest(request);
      RoutePatternMatch matches = this.pathPattern.matches(uri);
      // A request outside the base path is passed back unwrapped.
      if(null == matches){
        return (HttpServletRequest)request;
      }else {
        // For a $glob_prefix of "/ords/api/" and a context path of "/app", the new context path is
        // "/app/ords/api".
        String prefix = matches.parameters().get("$glob_prefix");
        String newContextPath = req.getContextPath() + prefix.substring(0, prefix.length() - 1); // drop off the trailing '/'
        return HttpServletRequestWithWrappedContextPath.wrap(req).contextPath(newContextPath).build();
      }
    }
  }
  
  @Override
  public Builder modify() {
    return new Builder(this);
  }
  
  public boolean pdbMapping(){
    return pdbMapping;
  }
  
  public boolean plsqlGateway() {
    return plsqlGateway;
  }
  
  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    if (regex == null) {
      if (user != null) {
        b.append(user);
        b.append('@');
      }
      if (!hosts.isEmpty()) {
        Iterator<String> iter = hosts.iterator();
        while (iter.hasNext()) {
          b.append(iter.next());
          if (iter.hasNext()) {
            b.append('|');
          }
        }
      }
      b.append(pathPattern.toString());
    } else {
      b.append(regex.toString());
    }
    if (plsqlGateway) {
      b.append(":PL/SQL");
    }
    
    return b.toString();
  }
  
  protected RequestMapperImpl(RoutePattern pathPattern) {
    // A path-only mapper with no hosts, no user and neither flag.
    this(Collections.emptySet(), pathPattern, null, false, false);
  }
  
  private RequestMapperImpl(Pattern regex, boolean plsqlGateway, boolean pdbMapping) {
    this.hosts = new TreeSet<>();
    this.pathPattern = ANY_ROUTE;
    this.regex = regex;
    this.pdbMapping = pdbMapping;
    this.plsqlGateway = plsqlGateway;
    this.user = null;
    // mappingCriteria lists, in insertion order, the tests this mapper applies: REGEX always, then
    // PLSQL_GATEWAY when the flag is set.
    ImmutableSet.Builder<MappingCriterion> mappingCriteria = Immutables.sets().builder().ordering(Ordering.INSERTION);
    mappingCriteria.add(MappingCriterion.REGEX);
    if (plsqlGateway) {
      mappingCriteria.add(MappingCriterion.PLSQL_GATEWAY);
    }
    this.mappingCriteria = mappingCriteria.build();
  }
  
  private RequestMapperImpl(Set<String> hosts, RoutePattern pathPattern, String user, boolean plsqlGateway, boolean pdbMapping) {
    Objects.requireNonNull(pathPattern);
    // Copying into a TreeSet sorts the hosts alphabetically, so later changes to the caller's set
    // do not reach this mapper. A null pathPattern has already thrown NullPointerException.
    this.hosts = Collections.unmodifiableSortedSet(new TreeSet<>(hosts));
    this.pathPattern = pathPattern;
    this.pdbMapping = pdbMapping;
    this.plsqlGateway = plsqlGateway;
    this.regex = null;
    this.user = user;
    ImmutableSet.Builder<MappingCriterion> mappingCriteria = Immutables.sets().builder().ordering(Ordering.INSERTION);
    // Each criterion is added only when it narrows matching, so a node mapper without the gateway
    // flag ends with an empty set.
    if (!hosts.isEmpty()) {
      mappingCriteria.add(MappingCriterion.HOST);
    }
    if (!ANY_ROUTE.equals(pathPattern)) {
      mappingCriteria.add(MappingCriterion.BASE_PATH);
    }
    if (user != null) {
      mappingCriteria.add(MappingCriterion.USER);
    }
    if (plsqlGateway) {
      mappingCriteria.add(MappingCriterion.PLSQL_GATEWAY);
    }
    this.mappingCriteria = mappingCriteria.build();
  }
  
  boolean checkRegex(HttpServletRequest request) {
    // regex matches only on full URL
    String requestUrl = request.getRequestURL().toString();
    // matches() requires the whole URL, scheme and host included, to fit the pattern rather than
    // just a substring. getRequestURL omits the query string, so the pattern never sees it.
    Matcher match = regex.matcher(requestUrl);
    return match.matches();
  }
  
  private boolean checkBasePath(HttpServletRequest request) {
    UriRequest uri = UriRequest.uriRequest(request);
    RoutePatternMatch match = pathPattern.matches(uri);
    return match != null;
  }
  
  private boolean checkHost(HttpServletRequest request) {
    boolean matched = false;
    if (hosts.isEmpty()) {
      matched = true;
    } else {
      // Lower-casing matches the form the Builder stores; the server name is not trimmed.
      String host = request.getServerName().toLowerCase();
      matched = hosts.contains(host);
    }
    return matched;
  }
  
  private boolean checkPLSQlGateway(ServletRequest request) {
    if (!plsqlGateway) {
      return true;
    } else {
      // Tests the same wrapped request that doFilter passes on, with the base path already moved
      // into the context path.
      ServletRequest modified = modified(request);
      return PLSQLRequests.matches(modified);
    }
  }
  
  /**
   * Empty host sets sort after non-empty ones. Otherwise hosts are compared pairwise in sorted
   * order by their lower-case forms. If every shared position agrees, the smaller set sorts first,
   * e.g. {a} before {a,b} because 1-2 = -1.
   */
  private int compareHosts(SortedSet<String> s1, SortedSet<String> s2) {
    if (s1.isEmpty()) {
      if (s2.isEmpty()) {
        return 0;
      }
      return 1;
    }
    if (s2.isEmpty()) {
      return -1;
    }
    int n1 = s1.size();
    int n2 = s2.size();
    int min = Math.min(n1, n2);
    Iterator<String> iter1 = s1.iterator();
    Iterator<String> iter2 = s2.iterator();
    for (int i=0; i<min; i++) {
      String c1 = iter1.next();
      String c2 = iter2.next();
      if (c1 != c2) {
        // first check upper case
        c1 = c1.toUpperCase();
        c2 = c2.toUpperCase();
        if (c1 != c2) {
          // then check lower case
          c1 = c1.toLowerCase();
          c2 = c2.toLowerCase();
          if (!c1.equals(c2)) {
            // finally compare the lower case forms
            return c1.compareTo(c2);
          }
        }
      }
    }
    return (n1-n2);
  }
  
  private int comparePathPattern(RoutePattern pathPattern1, RoutePattern pathPattern2) {
    return pathPattern1.compareTo(pathPattern2);
  }
  
  // true is less than false (i.e. true, false) 
  private int comparePLSQLGateway(boolean plsqlGateway1, boolean plsqlGateway2) {
    if (plsqlGateway1) {
      if (plsqlGateway2) {
        return 0;
      } else {
        return -1;
      }
    } else {
      if (plsqlGateway2) {
        return 1;
      } else {
        return 0;
      }
    }
  }
  
  // regex which is null is treated as greater than others (i.e. sorted last)
  private int compareRegex(Pattern regex1, Pattern regex2) {
    if (regex1 == null) {
      if (regex2 == null) {
        return 0;
      } else {
        return 1;
      }
    }
    if (regex2 == null) {
      return -1;
    }
    return regex1.pattern().compareTo(regex2.pattern());
  }
  
  /**
   * A regex mapper sorts before a node mapper (no hosts, any route) but after any host or path
   * mapper. Two regex mappers compare by pattern string. Two host mappers compare by hosts, then
   * path pattern, then user. For every kind, the PL/SQL flag breaks a remaining tie, with gateway
   * mappers first.
   */
  private int compareTo(RequestMapperImpl other) {
    int diff = 0;
    if (hasRegex(this)) {
      if (hasRegex(other)) {
        diff = compareRegex(regex, other.regex);
      } else {
        if (isNode(other)) {
          diff = -1;
        } else {
          diff = 1;
        }
      }
    } else {
      if (hasRegex(other)) {
        if (isNode(this)) {
          diff = 1;
        } else {
          diff = -1;
        }
      } else {
        diff = compareHosts(hosts, other.hosts);
        if (diff == 0) {
          diff = comparePathPattern(pathPattern, other.pathPattern);
        }
        if (diff == 0) {
          diff = compareUser(user, other.user);
        }
      }
    }
    if (diff == 0) {
      diff = comparePLSQLGateway(plsqlGateway, other.plsqlGateway);
    }
    return diff;
  }
  
  private int compareUser(String user1, String user2) {
    if (user1 == null) {
      if (user2 == null) {
        return 0;  // equal
      } else {
        return 1; // user1 (any user) > user2 (declared user)
      }
    }
    // user1 declared
    if (user2 == null) {
      return -1; // user1 (declared user) < user2 (any user)
    }
    return user1.compareTo(user2);
  }
  
  private boolean hasRegex(RequestMapperImpl o) {
    return o.regex != null;
  }
  
  private boolean isNode(RequestMapperImpl o) {
    return o.regex == null &&
           o.hosts.isEmpty() &&
           ANY_ROUTE.equals(o.pathPattern);
  }
  
  /**
   * Adds a separator only where one is missing, e.g. "api" and "/api/" both become "/api/", and
   * "/" stays "/". Null or empty input gives "".
   */
  protected static String normalize(String basePath) {
    if (NullOrEmpty.nullOrEmpty(basePath)) {
      return "";
    } else {
      StringBuilder normalized = new StringBuilder(basePath.length() + 2);
      if (!basePath.startsWith(PATH_SEPARATOR)) {
        normalized.append(PATH_SEPARATOR);
      }
      normalized.append(basePath);
      if (!basePath.endsWith(PATH_SEPARATOR)) {
        normalized.append(PATH_SEPARATOR);
      }
      return normalized.toString();
    }
  }
  
  private static RoutePattern basePathPattern(String basePath) {
    String normalized = normalize(basePath);
    if (NullOrEmpty.nullOrEmpty(basePath)) {
      return ANY_ROUTE;
    } else {
      StringBuilder b = new StringBuilder(normalized.length() + GLOB.length());
      b.append(normalized);
      b.append(GLOB);
      return RoutePatterns.getInstance().routePattern(b.toString());
    }
  }
  
  private static final String GLOB = "*";
  
  // matches any path
  protected final static RoutePattern ANY_ROUTE = RoutePatterns.getInstance().routePattern(GLOB);
  
  private final SortedSet<String> hosts;
  /**
   * Derived from the other fields in each constructor.
   */
  private final transient ImmutableSet<MappingCriterion> mappingCriteria;
  private final RoutePattern pathPattern;
  private final boolean pdbMapping;
  private final boolean plsqlGateway;
  private final Pattern regex;
  private final String user;
  
  private static final String PATH_SEPARATOR = "/";
}
