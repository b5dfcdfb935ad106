/*
 * Picks which servlet should handle an incoming request, first by route pattern and then by
 * letting candidates score the request. At construction each type found as providing Servlet,
 * HttpServlet or HttpServletBase is wrapped as an AnnotatedServlet with its dispatch metadata.
 * Routes without overlaps go into a path pattern set, servlets with any overlapping route go into
 * a separate chooser, and DispatchableServlet types are kept in a map keyed by concrete class.
 * choose tries the path set first, then a cache keyed by request shape whose loader, load,
 * consults the overlap chooser and the DispatchableServlet types. The dispatcher found through the
 * cache is used only to find a type, and a fresh instance is built from the caller's
 * InstanceLocator.
 */
package oracle.dbtools.http.dispatch;

import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.cache.CacheLoader;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.M2NIterator;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletAdaptor;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.plugin.api.types.TypeDependencyNotAvailableException;
import oracle.dbtools.plugin.api.types.TypeLocator;
import oracle.dbtools.plugin.api.types.TypeProvider;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflection;

/**
 * Registered once per application and also exposed as a Lifecycle, whose startup and shutdown here
 * do nothing.
 */
@Provides({DispatchableServletsChooser.class, Lifecycle.class})
@ApplicationScoped
public class DispatchableServletsChooser implements Lifecycle {
   // Describes a servlet type and its dispatch metadata without instantiating it, so it can live
   // in the route set and the cache across requests; two wrappers are equal when they wrap the
   // same type, whatever their metadata.
   public static class AnnotatedServlet implements Dispatchable<ServletRequest> {
      private final transient int hashCode;
      private final transient DispatchMetaData metadata;
      private final TypeReflection<?> type;

      AnnotatedServlet(final TypeReflection<?> type, final DispatchMetaData metadata) {
         this.type = type;
         this.metadata = metadata;
         // Hash is computed once from the type alone, which keeps it consistent with equals.
         this.hashCode = Objects.hash(type);
      }

      @Override
      public DispatchScore canDispatch(final ServletRequest request) {
         return metadata.canDispatch(request);
      }

      @Override
      public boolean equals(final Object obj) {
         if (this == obj) {
            return true;
         }
         if (obj == null) {
            return false;
         }
         if (!(obj instanceof AnnotatedServlet)) {
            return false;
         }
         final AnnotatedServlet other = (AnnotatedServlet)obj;
         return Objects.equals(type, other.type);
      }

      @Override
      public int hashCode() {
         return hashCode;
      }

      public DispatchMetaData metadata() {
         return metadata;
      }

      /**
       * Resolves the exact servlet type from the given locator; returns null when the locator
       * cannot supply it, which callers treat as no candidate.
       */
      public Servlet newInstance(final InstanceLocator locator) {
         final TypeQualifier<?> exact = TypeQualifier.type(type.type());
         final InstanceProvider<?> provider = locator.select(exact);
         if (provider.isAvailable()) {
            return (Servlet)provider.get();
         } else {
            return null;
         }
      }

      @Override
      public String toString() {
         final StringBuilder builder = new StringBuilder();
         builder.append("AnnotatedServlet [type=");
         builder.append(type);
         builder.append(", metadata=");
         builder.append(metadata);
         builder.append("]");
         return builder.toString();
      }
   }

   // Lazily turns DispatchableServlet types into instances; each new iterator resolves them again
   // against the same locator, so nothing is built until the chooser iterates.
   private static class AvailableServletsIterable implements Iterable<DispatchableServlet> {
      private final Iterable<TypeReflection<? extends DispatchableServlet>> items;
      private final InstanceLocator locator;
      private final Log log;

      AvailableServletsIterable(final Log log, final InstanceLocator locator, final Iterable<TypeReflection<? extends DispatchableServlet>> items) {
         this.log = log;
         this.locator = locator;
         this.items = items;
      }

      @Override
      public Iterator<DispatchableServlet> iterator() {
         return new AvailableServletsIterator(log, locator, items.iterator());
      }
   }

   private static class AvailableServletsIterator extends M2NIterator<TypeReflection<? extends DispatchableServlet>, DispatchableServlet>  {

      private final InstanceLocator locator;
      private final Log log;

      AvailableServletsIterator(final Log log, final InstanceLocator locator, final Iterator<TypeReflection<? extends DispatchableServlet>> src) {
         super(src);
         this.log = log;
         this.locator = locator;
      }

      @SuppressWarnings({
         "unchecked",
         "rawtypes"
      })
      @Override
      protected void process(final TypeReflection<? extends DispatchableServlet> item) {
         // Adds an instance only when the type's dependencies are met under this locator, so one
         // type missing a dependency yields nothing instead of failing the whole choice.
         try {
            final TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
            if (provider.dependenciesSatisfied()) {
               final DispatchableServlet instance = provider.get();
               add(instance);
            }
         } catch (final TypeDependencyNotAvailableException e) {
            // the servlet is skipped; the exception is only of diagnostic interest
            log.finest(e);
         }
      }
   }

   // Wraps a failure during cache loading so the logged warning names the request URI; for a
   // non-HTTP request the URI part is empty.
   private static class CannotChooseDispatcherException extends RuntimeException {

      private static final long serialVersionUID = 5913997427617210857L;

      public CannotChooseDispatcherException(final ServletRequest request, final Throwable cause) {
         super(processMessage(request), cause);
      }

      private static String processMessage(final ServletRequest request) {
         final String uri = request instanceof HttpServletRequest ? ((HttpServletRequest)request).getRequestURI() : "";
         return  "ORDS could not choose Dispatcher for request " + uri;
      }

   }

   // Every distinct servlet wrapped at construction, in discovery order, whether routed by path or
   // through overlaps.
   private final Set<AnnotatedServlet> annotated;

   // Scores only servlets having at least one route whose metadata reports overlaps; load asks it
   // before the DispatchableServlet types.
   private final DispatchableChooser<ServletRequest> annotatedWithOverlapsChooser;

   // Patterns from routes without overlaps; one pattern may hold several servlets, which
   // chooseByPath tries in order.
   private final RoutePatternSet<AnnotatedServlet> byPath;
   // Keyed by the concrete class the instantiator builds, so choose can find a type again from a
   // cached dispatcher's getClass().
   private final Map<Class<? extends DispatchableServlet>, TypeReflection<? extends DispatchableServlet>> dispatchableServlets;

   private final Log log;
   // Shared result for every no-match outcome; its dispatcher is null, so callers must check the
   // score before using it.
   private static final ChosenDispatcher<ServletRequest> NO_MATCH = new ChosenDispatcher<>(DispatchScore.CANNOT_DISPATCH, null);
   private static final TypeQualifier<DispatchableServlet>  PROVIDES_DISPATCHABLE_SERVLET = TypeQualifier.provides(DispatchableServlet.class);
   private static final TypeQualifier<HttpServlet> PROVIDES_HTTP_SERVLET = TypeQualifier.provides(HttpServlet.class);
   private static final TypeQualifier<HttpServletBase> PROVIDES_HTTP_SERVLET_BASE = TypeQualifier.provides(HttpServletBase.class);
   private static final TypeQualifier<Servlet> PROVIDES_SERVLET = TypeQualifier.provides(Servlet.class);
   // Keyed by DispatcherRequest, whose equality ignores the locator and request objects, so one
   // entry serves every request with the same tenant, context path, method and path.
   private final LoadingCache<DispatcherRequest,ChosenDispatcher<ServletRequest>> dispatchableServletsCache;
   @Inject
   public DispatchableServletsChooser(final Log log, final TypeLocator types, final RoutePatterns routes,
                                      final MetaDataFactory metadata, final CacheConfigurations cacheConf) {
      this.log = log;

      final Map<Class<? extends DispatchableServlet>, TypeReflection<? extends DispatchableServlet>> dispatchableServlets = new LinkedHashMap<>();

      final Set<AnnotatedServlet> annotated = new LinkedHashSet<>();
      final Set<AnnotatedServlet> annotatedWithOverlaps = new LinkedHashSet<>();
      // Several servlets may share one pattern.
      final RoutePatternSet.Builder<AnnotatedServlet> byPath = routes.patternSet(AnnotatedServlet.class).allowMultipleTargets(true);

      // A type providing more than one of these interfaces is visited in more than one loop; add
      // keeps only the first wrapper because AnnotatedServlet equality is by type, so repeat
      // visits add nothing.
      final Set<TypeReflection<? extends Servlet>> servlets = types.selectType(PROVIDES_SERVLET);
      for (final TypeReflection<?> type : servlets) {
         add(type, metadata, annotated, byPath, annotatedWithOverlaps);
      }

      final Set<TypeReflection<? extends HttpServlet>> httpServlets = types.selectType(PROVIDES_HTTP_SERVLET);
      for (final TypeReflection<?> type : httpServlets) {
         add(type, metadata, annotated, byPath, annotatedWithOverlaps);
      }

      final Set<TypeReflection<? extends HttpServletBase>> httpServletBases = types.selectType(PROVIDES_HTTP_SERVLET_BASE);
      for (final TypeReflection<?> type : httpServletBases) {
         add(type, metadata, annotated, byPath, annotatedWithOverlaps);
      }

      for (final TypeReflection<?> type : httpServletBases) {
         add(type, metadata, annotated, byPath, annotatedWithOverlaps);
      }

      // Types that build a DispatchableServlet themselves are recorded separately and scored by
      // chooseServlet rather than through metadata.
      for (final TypeReflection<? extends DispatchableServlet> type : types.selectType(PROVIDES_DISPATCHABLE_SERVLET)) {
         dispatchableServlets.put(type.instantiator().type(), type);
      }

      this.dispatchableServlets = dispatchableServlets;

      this.annotatedWithOverlapsChooser = new DispatchableChooser<>(log, annotatedWithOverlaps);
      this.annotated = annotated;
      this.byPath = byPath.build();
      // The cache calls load on a miss; with Caffeine, a null from load makes get return null and
      // stores nothing, so that request shape is worked out again next time.
      this.dispatchableServletsCache = cacheConf.dispatchableServlets().caffeineCacheBuilder().build(key -> {return load(key);});
   }

   public Set<AnnotatedServlet> annotated() {
      return annotated;
   }

   // Returns NO_MATCH when locator is null. A path match wins outright; only when the path set
   // finds nothing is the cache consulted. getIfPresent comes first so the two branches can
   // differ: a freshly loaded choice keeps the score load computed for this very request, while a
   // cached one is rescored because it was computed for an earlier request of the same shape.
   public ChosenDispatcher<ServletRequest> choose(final InstanceLocator locator, final ServletRequest request) {
      if (locator != null) {
         final ChosenDispatcher<ServletRequest> chosenByPath = chooseByPath(locator, request);
         if (chosenByPath.score().isMatch()) {
            return chosenByPath;
         }
         final DispatcherRequest dispatcheRequest = DispatcherRequest.builder(locator, request).build();
         final ChosenDispatcher<ServletRequest> cached = dispatchableServletsCache.getIfPresent(dispatcheRequest);
         if (cached == null) {
            try {
               // Runs load on a miss; a null result falls through to NO_MATCH.
               final ChosenDispatcher<ServletRequest> chosen = dispatchableServletsCache.get(dispatcheRequest);
               if (chosen != null) {
                  if (chosen.dispatcher() instanceof AnnotatedServlet) {
                     final AnnotatedServlet candidate = (AnnotatedServlet) chosen.dispatcher();
                     final DispatchableServlet instance = newInstance(candidate, locator);
                     if (instance != null) {
                        return new ChosenDispatcher<>(chosen.score(), instance);
                     }
                  } else {
                     final Dispatchable<ServletRequest> candidate = chosen.dispatcher();
                     // The dispatcher here came from load for an earlier locator, so only its
                     // class is used to build a fresh instance under the current one.
                     final TypeReflection<? extends DispatchableServlet> item = dispatchableServlets.get(candidate.getClass());
                     if (item.instantiator().type().equals(candidate.getClass())) {
                        // just double checking, type must be same
                        final TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
                        final DispatchableServlet instance = provider.get();
                        if (instance != null) {
                           return new ChosenDispatcher<>(chosen.score(), instance);
                        }
                     }
                  }
               }
            } catch (final CacheLoader.InvalidCacheLoadException e) {
                  return NO_MATCH;
            } catch (final Exception e) {
               // The failure is logged through the request-scoped Log found under the Services
               // attribute, with a ServletResponseException unwrapped to its cause, and the
               // request then gets NO_MATCH rather than an exception.
               final Services requestScope = (Services)request.getAttribute(Services.SERVICES_ATTRIBUTE);
               requestScope.acquire(Log.class).warning(new CannotChooseDispatcherException(request, e instanceof ServletResponseException ? e.getCause() : e));
               return NO_MATCH;
            }
         } else {
            final Dispatchable<ServletRequest> candidate = cached.dispatcher();
            if (candidate instanceof AnnotatedServlet) {
               final DispatchableServlet instance = newInstance((AnnotatedServlet) candidate, locator);
               if (instance != null) {
                  // Rescored because the cached score belonged to an earlier request with the same
                  // key.
                  final DispatchScore weighting = instance.canDispatch(request);
                  if (weighting.isMatch()) {
                     return new ChosenDispatcher<>(weighting, instance);
                  }
               }
            } else {
               final TypeReflection<? extends DispatchableServlet> item = dispatchableServlets.get(candidate.getClass());
               if (item.instantiator().type().equals(candidate.getClass())) {
                  // just double checking, type must be same
                  final TypeProvider<? extends DispatchableServlet> provider = item.using(locator);
                  final DispatchableServlet instance = provider.get();
                  final DispatchScore weighting = instance.canDispatch(request);
                  if (weighting.isMatch()) {
                     return new ChosenDispatcher<>(weighting, instance);
                  }
               }
            }
         }
      }
      return NO_MATCH;
   }

   // Cache loader. Servlets with overlapping routes are tried first; if the best of them matched
   // through a PatternDispatchScore that reports overlaps, the DispatchableServlet types are
   // scored too and win whenever they match at all. With no overlap match, the DispatchableServlet
   // choice is returned unless its score is CANNOT_DISPATCH, and null otherwise, so nothing is
   // cached.
   public ChosenDispatcher<ServletRequest> load(final DispatcherRequest dispatcherRequest) {
      final InstanceLocator locator = dispatcherRequest.locator;
      final ServletRequest request = dispatcherRequest.request;
      final ChosenDispatcher<ServletRequest> chosen = annotatedWithOverlapsChooser.choose(request);
      if (chosen.score().isMatch()) {
         if (hasOverlaps(chosen)) {
            final ChosenDispatcher<ServletRequest> maybeBetterCandidate = chooseServlet(locator, request);
            if (maybeBetterCandidate.score().isMatch()) {
               return maybeBetterCandidate;
            }
         }
         return chosen;
      }
      final ChosenDispatcher<ServletRequest> choosen = chooseServlet(locator, request);
      if (choosen != null && !choosen.score().equals(DispatchScore.CANNOT_DISPATCH))
      {
         return choosen;
      }
      return null;
   }

   // Reads the locator from a request attribute; if it is absent, the result is NO_MATCH.
   public ChosenDispatcher<ServletRequest> choose(final ServletRequest request) {
      final InstanceLocator locator = locator(request);
      return choose(locator, request);
   }

   /**
    * Choose an annotated servlet whose route pattern matches the request path and which can dispatch the request.
    */
   public ChosenDispatcher<ServletRequest> chooseByPath(final InstanceLocator locator, final ServletRequest request) {
      // Precondition: the request must be an HttpServletRequest, or this cast throws.
      final HttpServletRequest req = (HttpServletRequest) request;
      final MatchedTarget<AnnotatedServlet> candidates = byPath.choose(req);
      // Holds the first match scored as AllowedMethodsScore as a fallback while later candidates
      // are tried; with candidates A (allowed-methods match) then B (full match) B is returned,
      // with A alone A is returned.
      ChosenDispatcher<ServletRequest> allowedMethods = NO_MATCH;
      if (candidates != null) {
         for (final AnnotatedServlet candidate : candidates.targets()) {
            final DispatchScore weighting = candidate.canDispatch(request);
            if (weighting.isMatch()) {
               // Only matching candidates are instantiated; a type the locator cannot supply is
               // skipped.
               final DispatchableServlet instance = newInstance(candidate, locator);
               // A servlet of the path that serves the request's method wins over one that only
               // names the methods it serves
               if (instance != null && !(weighting instanceof AllowedMethodsScore)) {
                  return new ChosenDispatcher<>(weighting, instance);
               } else if (instance != null && !allowedMethods.score().isMatch()) {
                  allowedMethods = new ChosenDispatcher<>(weighting, instance);
               }
            }
         }
      }
      return allowedMethods;
   }

   @Override
   public void shutdown() {

   }

   @Override
   public void startup() {

   }

   // Wraps a plain servlet so it can be scored and dispatched as a DispatchableServlet using the
   // type's metadata.
   private DispatchableServlet adapt(final DispatchableServletDependencies deps, final DispatchMetaData metadata,
                                     final Servlet servlet) {
      return new DispatchableServletAdaptor(metadata, servlet, deps);
   }

   // Registers one servlet type; each route of its metadata decides placement, overlapping routes
   // putting the servlet in the overlap set and other routes adding pattern entries, so one
   // servlet can appear in both.
   private void add(final TypeReflection<?> type, final MetaDataFactory metadata,
                    final Set<AnnotatedServlet> annotated, final RoutePatternSet.Builder<AnnotatedServlet> byPath,
                    final Set<AnnotatedServlet> annotatedWithOverlaps) {
      final DispatchMetaData servletMetadata = metadata.forType(type.type());
      final AnnotatedServlet servlet = new AnnotatedServlet(type, servletMetadata);
      // Only add a servlet to annotated once to protect against multiple types implementing
      //    a particular interface. Multiple types might implement Servlet and HttpServlet
      if (annotated.add(servlet)) {
         final Iterator<Map.Entry<RoutePattern, PathTemplateMetaData>> iterator = servletMetadata.routes().entries().iterator();
         while (iterator.hasNext()) {
            final Map.Entry<RoutePattern, PathTemplateMetaData> entry = iterator.next();
            final RoutePattern pattern = entry.getKey();
            final PathTemplateMetaData pathMetadata = entry.getValue();
            if (pathMetadata.hasOverlaps()) {
               annotatedWithOverlaps.add(servlet);
            } else {
               byPath.add(pattern, servlet);
            }
         }
      }
   }

   private Iterable<? extends DispatchableServlet> available(final Collection<TypeReflection<? extends DispatchableServlet>> collection, final InstanceLocator locator) {
      return new AvailableServletsIterable(log, locator, collection);
   }

   // Builds a new chooser over freshly resolved DispatchableServlet instances on each call; types
   // whose dependencies are unmet are left out.
   private ChosenDispatcher<ServletRequest> chooseServlet(final InstanceLocator locator, final ServletRequest request) {
      final Iterable<? extends DispatchableServlet> available = available(dispatchableServlets.values(), locator);
      final ChosenDispatcher<ServletRequest> chosen = new DispatchableChooser<>(log, available).choose(request);
      return chosen;
   }
   // Only a PatternDispatchScore carries overlap information; any other score counts as no
   // overlap.
   private boolean hasOverlaps(final ChosenDispatcher<ServletRequest> chosen) {
      if (chosen.score() instanceof PatternDispatchScore) {
         final PatternDispatchScore score = (PatternDispatchScore)chosen.score();
         return score.hasOverlaps();
      }
      return false;
   }

   private InstanceLocator locator(final ServletRequest request) {
      return (InstanceLocator) request.getAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE);
   }

   // Dependencies are looked up before the servlet itself; returns null if the candidate cannot be
   // instantiated.
   private DispatchableServlet newInstance(final AnnotatedServlet candidate, final InstanceLocator locator) {
      final DispatchableServletDependencies deps = locator.select(DispatchableServletDependencies.class).get();
      final Servlet servlet = candidate.newInstance(locator);
      if (servlet != null) {
         final DispatchableServlet adapted = adapt(deps, candidate.metadata, servlet);
         return adapted;
      }
      return null;
   }
}
