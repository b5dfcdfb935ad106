/*
 * Holds the routing and enablement metadata for one dispatchable resource and decides whether a
 * servlet request can be dispatched to it. The constructor compiles the path templates into a
 * route pattern set. canDispatch picks a template by route and then a method on it, and applies
 * functional-schema and authentication-scheme checks before returning a score. isDisabled reads
 * boolean-valued settings from the request's service scope to decide whether enabling or disabling
 * properties switch the resource off. Instances keep final fields; changes go through the Builder,
 * which copies the values into a mutable DispatchState and builds a new instance from it.
 */
package oracle.dbtools.http.dispatch;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.cors.CORSAccessDeniedException;
import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.http.errors.PlainUnauthorizedException;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePatternSet;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.plugin.api.http.annotations.DispatchesFunctionalSchema;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.FunctionalSchemaPolicy;
import oracle.dbtools.plugin.api.http.annotations.HTTPAuthenticationScheme;

public class DispatchMetaData implements Dispatchable<ServletRequest>, HasCommonMetaData
{
	/**
	 * A request whose mapped schema alias attribute equals this value is treated as a
	 * functional-schema request in checkFunctionalSchemaAnnotation.
	 */
	private static final String FUNCTIONAL_SCHEMA_PREFIX="r";
	private DispatchMetaData(DispatchableResourceType type, Object handle, CommonMetaData security, String describedBy, List<String> disabledBy, List<String> enabledBy, String enabledByCondition, String resourceBundle, PathTemplateMetaData...pathTemplates)
	{
		this.type=type;
		this.handle=handle;
		this.common=security;
		this.describedBy=describedBy;
		this.pathTemplates=pathTemplates;
		// Each template's pattern maps back to the template itself, so routes.choose hands back
		// the PathTemplateMetaData whose pattern matched.
		RoutePatternSet.Builder<PathTemplateMetaData> routes=ROUTE_PATTERNS.patternSet(PathTemplateMetaData.class);
		for (PathTemplateMetaData pathTemplate: pathTemplates)
			routes.add(pathTemplate.pattern(), pathTemplate);
		this.routes=routes.build();
		this.disabledBy=disabledBy;
		this.enabledBy=enabledBy;
		this.enabledByCondition=enabledByCondition;
		this.resourceBundle=resourceBundle;
	}

	// Implementation of the Dispatchable.canDispatch() method
	@Override
	public DispatchScore canDispatch(ServletRequest request)
	{
		DispatchScore score=null;
		boolean isHttpRequest=request instanceof HttpServletRequest;
		if (isHttpRequest)
		{
			HttpServletRequest httpRequest=(HttpServletRequest)request;
			score=canDispatch(httpRequest);
		}
		// Non-HTTP requests and a null result from the HTTP overload both end up here, so callers
		// never receive null.
		if (score == null)
			score=DispatchScore.CANNOT_DISPATCH;
		return score;
	}


	@Override
	public CommonMetaData common()
	{
		return common;
	}
	
	public List<String> disabledBy()
	{
		return disabledBy;
	}

	public List<String> enabledBy() {
		return enabledBy;
	}

	public String enabledByCondition() {
		return enabledByCondition;
	}
	
	public Object handle()
	{
		return handle;
	}
	
	/**
	 * The builder starts from a copy of this instance's state, and build produces a new instance.
	 */
	public Builder modify()
	{
		return builder(this);
	}
	
	public PathTemplateMetaData[] pathTemplates()
	{
		return pathTemplates;
	}

	public String resourceBundle() {
		return resourceBundle;
	}
	
	public RoutePatternSet<PathTemplateMetaData> routes()
	{
		return routes;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append("\ncommon: ");
		builder.append(common);
		builder.append("\npathTemplates:\n");
		for (PathTemplateMetaData pathTemplate: pathTemplates)
			builder.append(pathTemplate);
		builder.append("\n");
		return builder.toString();
	}

	public DispatchableResourceType type()
	{
		return type;
	}
	
	// Core implementation of the canDispatch method (HttpServletRequest -> DispatchScore)
	protected DispatchScore canDispatch(HttpServletRequest request)
	{
		String method=request.getMethod();
		// The scheme is taken from the Authorization header before routing, so it is computed even
		// when no route matches.
		HTTPAuthenticationScheme requestAuthScheme=getAuthScheme(request);
		DispatchScore score=null;
		// A null target means no template pattern matched the request.
		MatchedTarget<PathTemplateMetaData> target=routes.choose(request);
		if (target != null)
		{
			PathTemplateMetaData pathTemplate=target.target();
			MethodMetaData matchedMethod=null;
			MethodMetaData matchedGetMethod=null;
			// The first method matching the request method wins and ends the loop.
			// matchedGetMethod keeps the last GET handler seen before that point, and it is only
			// used when nothing matched, in which case every method has been scanned.
			for (MethodMetaData mthd: pathTemplate.methods())
			{
				if (mthd.matches(method))
				{
					matchedMethod=mthd;
					break;
				}
				if (mthd.matches(HttpMethod.GET))
					matchedGetMethod=mthd;
			}
			if (matchedMethod != null)
			{
				// A functional-schema rejection yields CANNOT_DISPATCH rather than an error, so
				// other dispatchables may still take the request.
				if (!checkFunctionalSchemaAnnotation(matchedMethod, request))
					return DispatchScore.CANNOT_DISPATCH;
				
				// A request with no credentials is left to the route's privilege check, since a
				// pre-authenticated request carries its credential in its path.
				if (!matchedAuthScheme(requestAuthScheme, pathTemplate.authSchemes())
						&& (isPreflight(request) || request.getHeader(HttpHeader.AUTHORIZATION.text()) != null))
				{
					// For a preflight request the scheme mismatch is reported as a CORS denial
					// naming the request URI; otherwise it becomes a plain unauthorized error.
					if(isPreflight(request)){
						String endpoint = request.getRequestURI();						
						throw new CORSAccessDeniedException(endpoint);
					}
					throw new PlainUnauthorizedException(new UnauthorizedException(null,null));
				}
				MetaDataScore candidate=new MetaDataScore(0, this, pathTemplate, matchedMethod);
				score=candidate;
			}
			// if no candidate and this is a HEAD method then fallback to GET handler
			if (score == null)
			{
				MetaDataScore getScore=null;
				// Example: HEAD on a template with only a GET handler gives a MetaDataScore for
				// that GET handler, wrapped below. Any other unmatched method leaves getScore
				// null.
				if (HttpMethod.HEAD.equals(method) && matchedGetMethod != null)
					getScore=new MetaDataScore(0, this, pathTemplate, matchedGetMethod);
				// The matched template still yields an AllowedMethodsScore rather than
				// CANNOT_DISPATCH when the request method has no handler.
				score=new AllowedMethodsScore(0, this, pathTemplate, getScore);
			}
		}
		else
			score=DispatchScore.CANNOT_DISPATCH;
		return score;
	}

	/*
	 * If request contains alias=r, it means the request is coming from an APEX 
	 * functional schema. We should check if the dispatch method has an @DispatchesFunctionalSchema.
	 * Unless the annotation is present with the value eligible, the methods should not be dispatched for the schema.
	 */
	private boolean checkFunctionalSchemaAnnotation(MethodMetaData matchedMethod, HttpServletRequest req) {
		// The cast requires the attribute to be a String or absent; absent gives null, which never
		// equals the prefix.
		String schemaPattern=(String)req.getAttribute(DispatcherRequest.MAPPED_SCHEMA_ALIAS);
		boolean isApexFunctionalSchema = FUNCTIONAL_SCHEMA_PREFIX.equals(schemaPattern);
		if(isApexFunctionalSchema){
			Object handle = matchedMethod.handle();
			// Handles that are not reflective Methods pass the check, and the annotation is read
			// from the declaring class, not from the method.
			if(handle instanceof Method){
				Method m = (Method) handle;
				Class<?> declaringClass = m.getDeclaringClass();
				DispatchesFunctionalSchema dispatchFunctionalSchema = declaringClass.getAnnotation(DispatchesFunctionalSchema.class);
				if( dispatchFunctionalSchema == null || dispatchFunctionalSchema.value() != FunctionalSchemaPolicy.ELIGIBLE){
					return false;
				}
			}
		}
		return true;
	}
	
	private boolean matchedAuthScheme(HTTPAuthenticationScheme requestAuthScheme,List<HTTPAuthenticationScheme> pathTemplateAuthSchemes)
	{
		// A template that declares no schemes accepts every request scheme.
		if ((pathTemplateAuthSchemes == null) || (pathTemplateAuthSchemes.isEmpty()))
			return true;
		for (HTTPAuthenticationScheme pathTemplateAuthScheme:pathTemplateAuthSchemes)
		{
			// An ANY entry on the template accepts every scheme. A request reported as ANY matches
			// only templates that list ANY or declare none.
			if ((pathTemplateAuthScheme.equals(HTTPAuthenticationScheme.ANY)) || 
					(pathTemplateAuthScheme.equals(requestAuthScheme)))
				return true;
		}
		return false;
	}
	
	private HTTPAuthenticationScheme getAuthScheme(HttpServletRequest request)
	{
		String authorizationHeader=request.getHeader(HttpHeader.AUTHORIZATION.text());
		// A missing, blank or single-token header yields ANY. Example: "Bearer abc" passes
		// "Bearer" to HTTPAuthenticationScheme.value, while "Bearer" alone yields ANY.
		if (authorizationHeader == null || (authorizationHeader.trim().equals(""))  || (authorizationHeader.indexOf(" ") == -1)) 
			return HTTPAuthenticationScheme.ANY;
		HTTPAuthenticationScheme requestAuthScheme=HTTPAuthenticationScheme.value(authorizationHeader.substring(0, authorizationHeader.indexOf(" ")));
		return requestAuthScheme;
	}
	
	/**
	 * Returns null when there is no common metadata or no API description; otherwise the version
	 * is resolved from the request URI.
	 */
	public APIVersion apiVersion(HttpServletRequest request)
	{
		if ((null != common) && (null != common.apiDescription()))
		{
			UriRequest uri=UriRequest.uriRequest(request);
			return common.apiDescription().version(uri);
		}
		return null;
	}
	
	public static Builder builder()
	{
		// Defaults are a built-in resource type, no handle, COMMON_DEFAULTS, empty mutable
		// enabling and disabling lists, and no path templates.
		return builder(new DispatchMetaData(DispatchableResourceType.BUILT_IN_RESOURCE, null, CommonMetaData.COMMON_DEFAULTS, null, new ArrayList<String>(), new ArrayList<String>(), null, null));
	}

	public static Builder builder(DispatchMetaData existing)
	{
		return new Builder(existing);
	}

	private final CommonMetaData common;
	private final String describedBy;
	private final List<String> disabledBy;
	private final List<String> enabledBy;
	private final String enabledByCondition;
	private final Object handle;
	private final PathTemplateMetaData[] pathTemplates;
	private final String resourceBundle;
	private final RoutePatternSet<PathTemplateMetaData> routes;
	private final DispatchableResourceType type;
	
	public boolean isDisabled(HttpServletRequest request) {
		return isDisabled(request, this.disabledBy(), this.enabledBy(), this.enabledByCondition());
	}
	
	/**
	 * The enabledBy gate is checked first, then disabledBy. Settings are read as strings and a
	 * missing property reads as "false". With the ANY condition, one property reading "true"
	 * enables the resource. With any other condition, every property must read something other
	 * than "false". Example: enabledBy [a, b] with a non-ANY condition, a=true and b unset makes b
	 * read "false", so the resource is disabled.
	 */
	public boolean isDisabled(HttpServletRequest request, List<String> disabledBy, List<String> enabledBy, String enabledByCondition) {
		
		// A null condition skips the gate entirely, whatever enabledBy holds.
		if (enabledBy != null && !enabledBy.isEmpty() && enabledByCondition != null){
			boolean enabled = false;
			Services requestScope = (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
			if(null != requestScope) {
				@SuppressWarnings("rawtypes")
				SecureConfiguration configuration = (SecureConfiguration) requestScope.acquire(SecureConfiguration.class);
				boolean allPropertyConditionsMet = true;
				if(null != configuration) {
					for(String property: enabledBy) {
						if(enabledByCondition.equals(EnabledBy.Condition.ANY.toString())) {
							if(configuration.get(property, Boolean.FALSE.toString()).equals(Boolean.TRUE.toString())) {
								enabled = true;
								break;
							}
						} else {
							if(configuration.get(property, Boolean.FALSE.toString()).equals(Boolean.FALSE.toString())) {
								allPropertyConditionsMet = false;
								break;
							}
						}
					}
					// Only the non-ANY case is enabled here, since allPropertyConditionsMet is
					// only ever cleared on the non-ANY path.
					if(!enabled && allPropertyConditionsMet && !enabledByCondition.equals(EnabledBy.Condition.ANY.toString())) {
						enabled = true;
					}
				}
			}
			// With no request scope or no SecureConfiguration, enabled stays false, so a resource
			// gated by enabledBy is reported disabled.
			if (!enabled) {
				return true;
			}
		}
		
		// disabledBy is dereferenced without a null check, so callers must pass a list, even an
		// empty one.
		if (!disabledBy.isEmpty()){
			Services requestScope = (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
			if(null != requestScope) {
				@SuppressWarnings("rawtypes")
				SecureConfiguration configuration = (SecureConfiguration) requestScope.acquire(SecureConfiguration.class);
				if(null != configuration) {
						for(String property: disabledBy) {
							// Any disabling property equal to "true" disables the resource.
							// Without a scope or configuration the resource is not disabled by
							// these properties.
							if(configuration.get(property, Boolean.FALSE.toString()).equals(Boolean.TRUE.toString())) {
								return true;
							}
						}
				}
			}
		}
		return false;
	}
	
	private boolean isPreflight(HttpServletRequest request) {
		// Only a Boolean TRUE attribute counts; a missing attribute or any other object gives
		// false.
		return Boolean.TRUE.equals(request.getAttribute("isPreflight"));
		
	}
	
	/**
	 * Each setter writes into the builder's DispatchState, calls modified() and returns this for
	 * chaining.
	 */
	public static class Builder extends HasCommonBuilder<DispatchMetaData, DispatchState>
	{
		protected Builder(DispatchMetaData existing)
		{
			super(existing);
		}

		public Builder describedBy(String describedBy)
		{
			state().describedBy=describedBy;
			modified();
			return this;
		}
		
		public Builder disabledBy(List<String> disabledBy)
		{
			state().disabledBy=disabledBy;
			modified();
			return this;
		}
		
		public Builder enabledBy(List<String> enabledBy)
		{
			state().enabledBy = enabledBy;
			modified();
			return this;
		}
		
		public Builder enabledByCondition(String enabledByCondition) {
			state().enabledByCondition = enabledByCondition;
			modified();
			return this;
		}

		
		public Builder handle(Object handle)
		{
			state().handle=handle;
			modified();
			return this;
		}

		public Builder pathTemplate(PathTemplateMetaData pathTemplate)
		{
			// Adding a template with overlaps switches the type to BUILT_IN_OVERLAPPING_RESOURCE;
			// a later type() call can set it back.
			if (pathTemplate.hasOverlaps())
				type(DispatchableResourceType.BUILT_IN_OVERLAPPING_RESOURCE);
			state().pathTemplates.add(pathTemplate);
			modified();
			return this;
		}
		
		public Builder resourceBundle(String resourceBundle)
		{
			state().resourceBundle = resourceBundle;
			modified();
			return this;
		}
		
		public Builder type(DispatchableResourceType type)
		{
			state().type=type;
			modified();
			return this;
		}

		@Override
		protected DispatchState existingState(DispatchMetaData instance)
		{
			// describedBy is read from the field directly because the class exposes no accessor
			// for it.
			return new DispatchState(instance.type(), instance.handle(), instance.common(), instance.describedBy, instance.disabledBy(), instance.enabledBy(), instance.enabledByCondition(), instance.resourceBundle(), instance.pathTemplates());
		}
		

		@Override
		protected DispatchMetaData newInstance(DispatchState state, Version version)
		{
			// The template list is turned into the varargs array, and the constructor rebuilds the
			// route set from it.
			return new DispatchMetaData(state.type, state.handle, state.common(), state.describedBy, state.disabledBy, state.enabledBy, state.enabledByCondition, state.resourceBundle, state.pathTemplates.toArray(new PathTemplateMetaData[state.pathTemplates.size()]));
		}

		@Override
		protected DispatchState newState(DispatchState existing)
		{
			// The new state gets its own template list, so adding templates does not touch the
			// existing state's list. The enabling and disabling lists are passed along as the same
			// references.
			return new DispatchState(existing.type, existing.handle, existing.common(), existing.describedBy, existing.disabledBy, existing.enabledBy, existing.enabledByCondition, existing.resourceBundle, existing.pathTemplates.toArray(new PathTemplateMetaData[existing.pathTemplates.size()]));
		}	
	}
	
	/**
	 * The hook field is neither set by the constructor nor carried over by newState or
	 * existingState.
	 */
	static class DispatchState extends CommonState
	{
		DispatchState(DispatchableResourceType type, Object handle, CommonMetaData security, String describedBy, List<String> disabledBy, List<String> enabledBy, String enabledByCondition, String resourceBundle, PathTemplateMetaData...pathTemplates)
		{
			super(security);
			this.type=type;
			this.handle=handle;
			this.describedBy=describedBy;
			this.disabledBy=disabledBy;
			this.enabledBy = enabledBy;
			this.enabledByCondition = enabledByCondition;
			this.resourceBundle = resourceBundle;
			// Templates are added into this state's own list, so later additions do not affect the
			// source array.
			Iterables.add(this.pathTemplates, Iterables.iterable(pathTemplates));
		}
		List<String> disabledBy;
		List<String> enabledBy;
		private String enabledByCondition;
		final List<PathTemplateMetaData> pathTemplates=new ArrayList<PathTemplateMetaData>();
		private String resourceBundle;
		Object handle;
		DispatchableResourceType type=DispatchableResourceType.BUILT_IN_RESOURCE;
		DispatchHook hook;
		private String describedBy;
	}

	/**
	 * One shared RoutePatterns instance serves every constructor call when building route sets.
	 */
	private final static RoutePatterns ROUTE_PATTERNS=RoutePatterns.getInstance();

}
