/*
 * Caches authorization constraints in two Guava caches: one keyed by request path and one keyed by
 * privilege name. For path lookups, choose tries the exact path info first and then the path with
 * its last segment replaced by "*". On a miss, the loader supplies the constraint, and cacheable
 * ones are stored under a key from getRequestKey. Name lookups load through
 * JDBCPrivilegeConstraints and cache only non-null results. Checked loader failures come out as
 * InternalServerException; runtime causes are rethrown unwrapped.
 */
package oracle.dbtools.rest.resource.privileges.cache;

import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.NullPrivilegeConstraint;
import oracle.dbtools.http.auth.CacheableAuthorizationConstraint;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.routes.GlobPattern;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.modules.jdbc.JDBCPrivilegeConstraints;

public class PrivilegeCache {

  /**
   * Keys are request path info, or the pattern string of an autorest privilege with a single
   * trailing glob.
   */
  private final Cache<String, AuthorizationConstraint> privilegesByPath;
  private final Cache<String, AuthorizationConstraint> privilegesByName;

  /**
   * The name cache comes first in the argument list, before the path cache.
   */
  public PrivilegeCache(
      Cache<String, AuthorizationConstraint> cacheByPrivilegeyName,
      Cache<String, AuthorizationConstraint> cacheByPath) {
    this.privilegesByName = cacheByPrivilegeyName;
    this.privilegesByPath = cacheByPath;
  }

  public AuthorizationConstraint authorizationConstraint(
      HasAuthorizationMappings loader, ServletRequest request, RoutePatterns routes) {
    try {
      HttpServletRequest req = (HttpServletRequest)request;
      // The cache is consulted first; the loader runs only when choose finds nothing.
      AuthorizationConstraint chosen = choose(req);
      if (chosen == null) {
        chosen = loader.authorizationConstraint(req);
        if (chosen != null && chosen instanceof CacheableAuthorizationConstraint) {
          final CacheableAuthorizationConstraint cacheable = (CacheableAuthorizationConstraint)chosen;
          String key = getRequestKey(req, cacheable);
          // get stores the constraint only if the key is absent; its return value is ignored, so
          // the method returns the loader's constraint.
          privilegesByPath.get(
              key,
              new Callable<AuthorizationConstraint>() {

                @Override
                public AuthorizationConstraint call() throws Exception {
                  return (AuthorizationConstraint)cacheable;
                }
              });
        }
      }
      // The NullPrivilegeConstraint sentinel, whether cached or loaded, reaches callers as null,
      // meaning no privilege applies.
      return !NullPrivilegeConstraint.instance().equals(chosen) ? chosen : null;
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException)
        throw (RuntimeException)cause;
      throw new InternalServerException(e);
    }
  }

  public AuthorizationConstraint authorizationConstraint(
      JDBCPrivilegeConstraints privilegeConstraints, String privilegeName) {
    // A null name skips both the cache and the loader.
    if (privilegeName == null)
      return null;
    AuthorizationConstraint found = privilegesByName.getIfPresent(privilegeName);
    if (found == null) {
      AuthorizationConstraint loaded = privilegeConstraints.privilege(privilegeName);
      // A null result is not cached, so the next call for that name asks the loader again.
      if (loaded != null) {
        found = loaded;
        try {
          privilegesByName.get(
              privilegeName,
              new Callable<AuthorizationConstraint>() {
                @Override
                public AuthorizationConstraint call() throws Exception {
                  return loaded;
                }
              });
        } catch (ExecutionException e) {
          Throwable cause = e.getCause();
          if (cause instanceof RuntimeException)
            throw (RuntimeException)cause;
          throw new InternalServerException(e);
        }
      }
    }
    return found;
  }

  public AuthorizationConstraint choose(HttpServletRequest req) {
    String key = getRequestKey(req);
    AuthorizationConstraint foundByRequestKey = privilegesByPath.getIfPresent(key);
    if (null != foundByRequestKey)
      return foundByRequestKey;
    // When there is no "/", the index is -1 and the fallback key becomes "*".
    int lastSeparatorPosition = key.lastIndexOf("/");
    if (lastSeparatorPosition <= key.length()) {
      String globKey = key.substring(0, lastSeparatorPosition + 1) + "*";
      return privilegesByPath.getIfPresent(globKey);
    }
    return null;
  }

  private String getRequestKey(HttpServletRequest req) {
    return req.getPathInfo();
  }

  private String getRequestKey(HttpServletRequest req,
      CacheableAuthorizationConstraint constraint) {
    RoutePattern pattern = constraint.pattern();
    boolean isGlobPattern = pattern instanceof GlobPattern;
    String constraintName = constraint.name();

    if (isGlobPattern && constraintName != null
        && constraintName.startsWith(AUTO_REST_PRIVILEGE_PREFIX)) {

      int globCount = 0;
      // list and convert token to list as Iterable doesn't implement size
      List<PathToken> tokens = new ArrayList<>();
      for (PathToken token : pattern.tokens()) {
        tokens.add(token);
        if (token.type() == PathToken.Type.GLOB) {
          globCount++;
        }
      }

      if (globCount == 1
          && tokens.get(tokens.size() - 1).type() == PathToken.Type.GLOB) {
        // here we have a privilege that apply on several paths
        // let's use its pattern once for all as the map key
        return pattern.toString();
      }
    }

    // default is the full request path info
    return req.getPathInfo();
  }

  /**
   * Returns the live path cache, not a copy.
   */
  public Cache<String, AuthorizationConstraint> getPrivilegesByPathForTesting() {
    return privilegesByPath;
  }

  private static final String AUTO_REST_PRIVILEGE_PREFIX = "oracle.dbtools.autorest.privilege.";
}
